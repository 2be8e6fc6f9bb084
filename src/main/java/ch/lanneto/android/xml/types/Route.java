/*
 * A plain mutable holder for three route values, built with the no-argument constructor and filled
 * through setters; each field reads as zero until set, and toString prints all three.
 */
package ch.lanneto.android.xml.types;

public class Route {

    private int gradeId;
    private byte singlePitch;
    private byte multiPitch;

    public Route() {

    }

    //setters / getters
    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public byte getSinglePitch() {
        return singlePitch;
    }

    public void setSinglePitch(byte singlePitch) {
        this.singlePitch = singlePitch;
    }

    public byte getMultiPitch() {
        return multiPitch;
    }

    public void setMultiPitch(byte multiPitch) {
        this.multiPitch = multiPitch;
    }

    @Override
    public String toString() {
        // The two byte fields are concatenated as signed numbers, so a byte set from 200 would
        // print as -56.
        return "Route [gradeId=" + gradeId +
                ", singlePitch=" + singlePitch +
                ", multiPitch=" + multiPitch +
                "]";
    }


}
