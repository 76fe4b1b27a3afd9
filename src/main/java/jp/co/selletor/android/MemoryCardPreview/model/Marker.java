/*
 * Holds one marker: its id, a direction int, a matrix array, a centre array and four vertex
 * arrays, all fixed at construction and exposed only through getters. A public static projection
 * matrix sits on the class itself, so every instance shares it, and it stays null until some code
 * assigns it.
 */
package jp.co.selletor.android.MemoryCardPreview.model;

public class Marker {
    private int markerId;
    private float[] markerMatrix = null;
    private int markerDirection;
    private float[] markerCenter = null;
    private float[] markerVertex0 = null;
    private float[] markerVertex1 = null;
    private float[] markerVertex2 = null;
    private float[] markerVertex3 = null;
    /** Matrix thể hiện thông tin phép chiếu của camera. */
    public static float[] projectionMatrix;
    /**
     * Stores each array reference without copying, so later changes by the caller to any of these
     * arrays show through the getters. A null argument stays null.
     */
    public Marker(
            int markerId,
            float[] markerMatrix,
            int markerDirection,
            float[] markerCenter,
            float[] markerVertex0,
            float[] markerVertex1,
            float[] markerVertex2,
            float[] markerVertex3
    ){
        this.markerId = markerId;
        this.markerMatrix = markerMatrix;
        this.markerDirection = markerDirection;
        this.markerCenter = markerCenter;
        this.markerVertex0 = markerVertex0;
        this.markerVertex1 = markerVertex1;
        this.markerVertex2 = markerVertex2;
        this.markerVertex3 = markerVertex3;
    }

    public int getMarkerId() {return markerId;}

    /**
     * Returns the stored array itself, so writing into it changes this marker's data.
     */
    public float[] getMarkerMatrix() {return markerMatrix;}

    public int getMarkerDirection() {return markerDirection;}

    public float[] getMarkerCenter() {return markerCenter;}

    public float[] getMarkerVertex0() {return markerVertex0;}

    public float[] getMarkerVertex1() {return markerVertex1;}

    public float[] getMarkerVertex2() {return markerVertex2;}

    public float[] getMarkerVertex3() {return markerVertex3;}
}
