// Stand-in for com.tonicartos.superslim.LinearSLM (SuperSLiM, not on Maven Central): the id of the
// linear section manager.
package com.tonicartos.superslim;

public class LinearSLM {
    public static final int ID = 0x01;
}
