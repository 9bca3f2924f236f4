package com.telverio.renraria.app.util;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The ink of one answer-sheet page, kept in memory while the checking screen is open: strokes, their
 * paints and their comment entries (null for a pen stroke, {x, y, mark or text} otherwise) share
 * an index; the undone ones wait in the undo lists for redo.
 */
public class DrawingViewModel {

    private final List<Path> mPaths = new ArrayList<>();
    private final List<Paint> mPaints = new ArrayList<>();
    private final List<String[]> comment = new ArrayList<>();
    private final List<float[]> mPathsCircleText = new ArrayList<>();
    private final List<Path> mUndonePaths = new ArrayList<>();
    private final List<Paint> mUndonePaints = new ArrayList<>();
    private final List<String[]> mUndonePathsCircleText = new ArrayList<>();

    public List<Path> getmPaths() {
        return mPaths;
    }

    public List<Paint> getmPaints() {
        return mPaints;
    }

    public List<String[]> getComment() {
        return comment;
    }

    public List<float[]> getmPathsCircleText() {
        return mPathsCircleText;
    }

    public List<Path> getmUndonePaths() {
        return mUndonePaths;
    }

    public List<Paint> getmUndonePaints() {
        return mUndonePaints;
    }

    public List<String[]> getmUndonePathsCircleText() {
        return mUndonePathsCircleText;
    }
}
