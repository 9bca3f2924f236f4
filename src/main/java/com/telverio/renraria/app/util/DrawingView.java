/*
 * Lets a checker draw freehand strokes, place mark circles with a number and place text notes on a
 * view. Every item is kept in the shared DrawingViewModel as parallel lists of paths, paints and
 * comment entries that share one index. With mark mode off, touches build a freehand path. With it
 * on, a tap opens a dialog whose Yes button stores either a circle with a mark value or a text
 * note at the tap point. Each mark that is added, undone or redone is reported to the hosting
 * CheckingAnswerSheetActivity so its toolbar total follows. Undo and redo move the last entry of
 * each list between the live lists and the undone lists, and onDraw and getBitmap paint the stored
 * paths and their text in index order.
 */
package com.telverio.renraria.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.CheckingAnswerSheetActivity;

import java.text.DecimalFormat;

public class DrawingView extends View {

    /**
     * Formats with at most one fractional digit. The picker setup in both dialogs uses it to round
     * the total mark count before it is cut down to an int array size.
     */
    DecimalFormat df2 = new DecimalFormat(".#");
    /**
     * Holds every committed path, its paint and its comment entry. setAnnotations can swap in
     * another model, and because the reference itself is stored, the caller and the view then work
     * on the same object.
     */
    public DrawingViewModel drawingViewModel;
    /**
     * mPaintColor is used for new strokes and also for the text of every comment, so changing it
     * recolours all comment text on the next draw.
     */
    private int mBackgroundColor = Color.WHITE, mPaintColor = 0xFF660000;
    /**
     * Stroke width in pixels; initPaint copies it into each fresh Paint, so a change lasts across
     * strokes.
     */
    private int mStrokeWidth = 10;
    private Paint mDrawPaint, mBackgroundPaint;
    private Canvas mDrawCanvas;
    private Path mDrawPath;
    private Bitmap mCanvasBitmap;
    /**
     * When isCircleDraw is true, a tap opens the mark/comment dialog instead of starting a
     * freehand stroke.
     */
    private boolean isCircleDraw,isCommentSelected;
    Paint paint = new Paint();

    private float touchX1, touchY1;
    private boolean imageDrawn;


    public DrawingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * A null argument is ignored, so the view always keeps a usable model.
     */
    public void setAnnotations(DrawingViewModel drawingViewModel) {

        if (drawingViewModel != null) {
            this.drawingViewModel = drawingViewModel;
        }


    }

    private void init() {

        mDrawPath = new Path();
        mBackgroundPaint = new Paint();
        // Starts with an empty model so that drawing works before any setAnnotations call.
        drawingViewModel = new DrawingViewModel();

        initPaint();
        mDrawPaint.setColor(mPaintColor);
        mDrawPaint.setStyle(Paint.Style.STROKE);


    }

    /**
     * Creates a new Paint object rather than changing the old one. Strokes already committed keep
     * their own Paint, so later colour or width changes do not restyle them.
     */
    private void initPaint() {

        mDrawPaint = new Paint();
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setStrokeWidth(mStrokeWidth);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setColor(mPaintColor);
        mDrawPaint.setStyle(Paint.Style.STROKE);

    }

    private void drawPaths(Canvas canvas) {

        for (int i = 0; i < drawingViewModel.getmPaths().size(); i++) {

            canvas.drawPath(drawingViewModel.getmPaths().get(i), drawingViewModel.getmPaints().get(i));

            if (i < drawingViewModel.getmPathsCircleText().size() && drawingViewModel.getmPathsCircleText().get(i) != null) {

                paint.setColor(mPaintColor);
                paint.setTextSize(70);
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                String value = "";

                if (drawingViewModel.getmPathsCircleText().get(i)[2] == (long) drawingViewModel.getmPathsCircleText().get(i)[2]) {
                    value = String.format("%d", (long) drawingViewModel.getmPathsCircleText().get(i)[2]);
                } else {
                    value = String.format("%s", drawingViewModel.getmPathsCircleText().get(i)[2]);
                }

                canvas.save();
                canvas.translate(0,7);
                canvas.drawText(value, drawingViewModel.getmPathsCircleText().get(i)[0], drawingViewModel.getmPathsCircleText().get(i)[1] + 25, paint);
                canvas.restore();
            }

        }

    }
    /**
     * Draws each stored path with its own paint, then any comment text stored at the same index.
     * Freehand strokes have a null comment and draw only the line; mark entries draw their value
     * as text, and text notes draw their lines below the tap point.
     */
    private void drawComment(Canvas canvas) {

        for (int i = 0; i < drawingViewModel.getmPaths().size(); i++) {
            canvas.drawPath(drawingViewModel.getmPaths().get(i), drawingViewModel.getmPaints().get(i));
            // The try sits inside the loop, so an entry that fails (for example, a comment list
            // shorter than the path list) skips only that entry's text; its path has already been
            // drawn.
            try {
                if (!drawingViewModel.getComment().isEmpty() && drawingViewModel.getComment().get(i) != null) {
                    // Entries are stored as strings, so the tap coordinates are parsed back here.
                    // The y value becomes the running baseline for multi-line text.
                    float x = Float.valueOf(drawingViewModel.getComment().get(i)[0]);
                    float padding = Float.valueOf(drawingViewModel.getComment().get(i)[1]);

                    Paint commentPaint = new Paint();
                    commentPaint.setColor(mPaintColor);
                    commentPaint.setTextSize(50);
                    commentPaint.setAntiAlias(true);

                    commentPaint.setTextAlign(Paint.Align.CENTER);
                    // The third element is the text itself, or a mark value such as "5.5".
                    String value = "" + drawingViewModel.getComment().get(i)[2];

                    canvas.save();
                    canvas.translate(0, 7);
                    // each line of the comment is drawn below the previous one
                    String[] strArray = value.split("\\n");
                    for (String item : strArray) {
                        canvas.drawText(item, x, padding + 25, commentPaint);
                        // Moves down one font line height (descent minus ascent) for each line; at
                        // text size 50 that is the full line spacing of this paint.
                        padding = padding + commentPaint.descent() - commentPaint.ascent();
                    }
                    canvas.restore();


                }
            } catch (Exception  e){
                e.printStackTrace();
            }


        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //drawing to DrawView
        if (!imageDrawn) {
            drawBackground(canvas);
        }

        // Stored items are drawn first, then the stroke still being drawn, so the live stroke
        // appears on top.
        drawComment(canvas);
        canvas.drawPath(mDrawPath, mDrawPaint);

    }

    /**
     * Runs on every size change and replaces the off-screen bitmap and canvas with new ones of the
     * new size. clearCanvas and getBitmap need this to have run at least once.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mCanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mDrawCanvas = new Canvas(mCanvasBitmap);

    }

    /**
     * Returning true for ACTION_DOWN is what makes Android deliver the MOVE and UP events that
     * follow. Other actions return false and cause no redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();


        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // In mark/comment mode only the first touch counts: it opens the dialog at the tap
                // point, and MOVE is ignored.
                if (!isCircleDraw) {
                    mDrawPath.moveTo(x, y);
                } else {
                    showCommentDialog(x, y);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (!isCircleDraw) {
                        mDrawPath.lineTo(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!isCircleDraw) {
                    mDrawPath.lineTo(x, y);

                    //save data to the model
                    drawingViewModel.getmPaths().add(mDrawPath);
                    drawingViewModel.getmPaints().add(mDrawPaint);
                    // A null comment is added for each freehand stroke so the comment list keeps
                    // the same length and index order as the path and paint lists. drawComment,
                    // undo and redo depend on that.
                    drawingViewModel.getComment().add(null);
                    //create a new one
                    mDrawPath = new Path();
                }

                // A fresh paint is made after every touch release in either mode, so the paint
                // just committed is never changed later.
                initPaint();
                break;

            default:
                return false;
        }

        invalidate();

        return true;
    }

    /**
     * Empties both the live lists and the undone lists, so nothing cleared here can be brought
     * back by redo. The off-screen bitmap is wiped to transparent.
     */
    public void clearCanvas() {

        drawingViewModel.getmPaths().clear();
        drawingViewModel.getComment().clear();
        drawingViewModel.getmPathsCircleText().clear();
        drawingViewModel.getmPaints().clear();
        drawingViewModel.getmUndonePaths().clear();
        drawingViewModel.getmUndonePathsCircleText().clear();
        drawingViewModel.getmUndonePaints().clear();
        mDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();

    }

    /**
     * Changes the current paint at once, so the stroke in progress takes the new colour. Committed
     * strokes keep theirs.
     */
    public void setPaintColor(int color) {

        mPaintColor = color;
        mDrawPaint.setColor(mPaintColor);

    }

    /**
     * Like setPaintColor, this affects only the current and later strokes.
     */
    public void setPaintStrokeWidth(int strokeWidth) {

        mStrokeWidth = strokeWidth;
        mDrawPaint.setStrokeWidth(mStrokeWidth);

    }

    /**
     * Overrides View.setBackgroundColor without calling super, so the View's own background is
     * left as it is. Only mBackgroundPaint is changed.
     */
    @Override
    public void setBackgroundColor(int color) {

        mBackgroundColor = color;
        mBackgroundPaint.setColor(mBackgroundColor);
        invalidate();

    }

    /**
     * Needs onSizeChanged to have run, because mDrawCanvas only exists after the view has a size.
     * The bitmap is cleared and gets the strokes, comments and marks as onDraw shows them.
     */
    public Bitmap getBitmap() {
        // Wipes the reused bitmap first, so each call starts clean. The same Bitmap object is
        // returned every time and is overwritten by the next call. The stroke still in progress is
        // not drawn into it.
        mDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawBackground(mDrawCanvas);
        drawComment(mDrawCanvas);
        return mCanvasBitmap;

    }

    private void drawBackground(Canvas canvas) {
    }

    /**
     * Moves the last path, comment entry and paint to the undone lists, keeping the three lists
     * aligned by index. Nothing happens when no paths exist. The comment entry is checked before
     * it is removed because the mark value is read from it.
     */
    public void undo() {

        if (drawingViewModel.getmPaths().size() > 0) {

            drawingViewModel.getmUndonePaths().add(drawingViewModel.getmPaths().remove(drawingViewModel.getmPaths().size() - 1));

            // A mark entry is told apart from a text comment by being a number with a quarter as
            // its decimal part, since String.valueOf(float) always writes one (3 becomes "3.0").
            // Only marks are taken back off the toolbar total.
            if (drawingViewModel.getComment().size() > 0 && drawingViewModel.getComment().get(drawingViewModel.getComment().size() - 1) != null && (drawingViewModel.getComment().get(drawingViewModel.getComment().size() - 1).length > 1 && drawingViewModel.getComment().get(drawingViewModel.getComment().size() - 1)[2].matches("-?\\d+\\.(0|25|5|75)"))) {
                ((CheckingAnswerSheetActivity) getContext()).updateMarksInToolbar(false, Float.parseFloat(drawingViewModel.getComment().get(drawingViewModel.getComment().size() - 1)[2]));
            }
            // The comment entry goes into mUndonePathsCircleText, which redo reads as the comment
            // partner of the last undone path.
            drawingViewModel.getmUndonePathsCircleText().add(drawingViewModel.getComment().remove(drawingViewModel.getComment().size() - 1));
            drawingViewModel.getmUndonePaints().add(drawingViewModel.getmPaints().remove(drawingViewModel.getmPaints().size() - 1));
            invalidate();

        }

    }

    /**
     * Reverses undo: the last undone path, comment entry and paint go back on the end of the live
     * lists. A mark is added back to the toolbar total. Undone items stay available after new
     * strokes are drawn; only clearCanvas empties them.
     */
    public void redo() {

        if (drawingViewModel.getmUndonePaths().size() > 0) {

            drawingViewModel.getmPaths().add(drawingViewModel.getmUndonePaths().remove(drawingViewModel.getmUndonePaths().size() - 1));

            // This check is run on the entry before it is moved, using the same mark pattern that
            // undo uses.
            if (drawingViewModel.getmUndonePathsCircleText().get(drawingViewModel.getmUndonePathsCircleText().size() - 1) != null && (drawingViewModel.getmUndonePathsCircleText().get(drawingViewModel.getmUndonePathsCircleText().size() - 1).length > 1 && drawingViewModel.getmUndonePathsCircleText().get(drawingViewModel.getmUndonePathsCircleText().size() - 1)[2].matches("-?\\d+\\.(0|25|5|75)")))
                ((CheckingAnswerSheetActivity) getContext()).updateMarksInToolbar(true, Float.parseFloat(drawingViewModel.getmUndonePathsCircleText().get(drawingViewModel.getmUndonePathsCircleText().size() - 1)[2]));

            drawingViewModel.getComment().add(drawingViewModel.getmUndonePathsCircleText().remove(drawingViewModel.getmUndonePathsCircleText().size() - 1));
            drawingViewModel.getmPaints().add(drawingViewModel.getmUndonePaints().remove(drawingViewModel.getmUndonePaints().size() - 1));
            invalidate();

        }

    }

    /**
     * Switches taps between freehand strokes and the mark/comment dialog. A fresh paint is made so
     * that the mode change starts with a new Paint object.
     */
    public void setMarkDrawing(boolean isMarkDraw) {

        isCircleDraw = isMarkDraw;
        initPaint();

    }

    /**
     * Also turns on isCircleDraw, so taps open the same dialog as mark mode.
     */
    public void setComment(boolean isCommentMode) {
        isCommentSelected = isCommentMode;
        isCircleDraw = isCommentMode;
        initPaint();

    }

    /**
     * Asks for a mark and, on Yes, stores a mark circle at the tap point. The Context must be a
     * CheckingAnswerSheetActivity, because it is cast to that type for the total marks and the
     * toolbar update.
     */
    public void showMarkDialog(final float touchX, final float touchY) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getContext());

        }

        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_number_picker, null);
        builder.setMessage("Marks Obtained");
        builder.setView(dialogView);

        NumberPicker np1 = dialogView.findViewById(R.id.np_number_picker1);
        NumberPicker np2 = dialogView.findViewById(R.id.np_number_picker2);
        EditText editText = dialogView.findViewById(R.id.et_comments);

        // Adds 20 for the negative marks the picker offers below zero.
        double max =((CheckingAnswerSheetActivity)getContext()).assessmentPojo.getQuiz().getTotalMarks() + 20;

        double sum = max + 1;

        // With total marks 50: max is 70, sum is 71 and total is 71, so the picker has 71 entries,
        // indices 0 to 70, showing -20 to 50.
        double total= Double.parseDouble(df2.format(sum));

        // picker shows marks from -20 up to the total marks
        String values[] = new String[(int) total];

        for (int i = 0; i < values.length; i++) {
            values[i] = i - 20 + "";
        }

        np1.setMinValue(0);
        np1.setMaxValue((int) (total - 1));
        // Index 21 shows the value 1 (21 - 20), so the picker opens on a mark of 1.
        np1.setValue(21);
        np1.setDisplayedValues(values);
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setMinValue(0);
        np2.setMaxValue(3);
        np2.setValue(0);
        // The second picker gives the quarter fraction. Index 0 adds no fractional digits, so a
        // whole mark parses as an integer.
        np2.setDisplayedValues(new String[]{"00", "25", "50", "75"});
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mark circle is 100 pixels in radius and is centred on the tap. Its value
                // goes into the circle-text list, and into the comment list as the comment dialog
                // stores a mark.
                mDrawPath.addCircle(touchX, touchY, 100, Path.Direction.CW);
                //save data to the model
                drawingViewModel.getmPaths().add(mDrawPath);
                drawingViewModel.getmPaints().add(mDrawPaint);
                float[] circle = new float[3];
                circle[0] = touchX;
                circle[1] = touchY;

                String unit = "";
                if (np2.getValue() == 1) {
                    unit = "25";
                } else if (np2.getValue() == 2) {
                    unit = "50";
                } else if (np2.getValue() == 3) {
                    unit = "75";
                }

                // The mark is built as text and then parsed. np1 at 25 with np2 at 2 gives "5.50",
                // which is 5.5. np1 at 18 with np2 at 1 gives "-2.25", so the fraction follows the
                // sign.
                circle[2] = Float.parseFloat((np1.getValue() - 20) + "" + "." + unit);

                drawingViewModel.getmPathsCircleText().add(circle);
                // The value is also stored as a string comment, so drawComment shows it inside the
                // circle and undo can recognise it as a mark. String.valueOf gives "5.5" for 5.5.
                drawingViewModel.getComment().add(new String[]{"" + touchX, "" + touchY, String.valueOf(circle[2])});
                //create a new one
                mDrawPath = new Path();

                invalidate();

                ((CheckingAnswerSheetActivity) getContext()).updateMarksInToolbar(true, circle[2]);
                dialog.dismiss();
            }

        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                invalidate();
                dialog.dismiss();
            }

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The dialog buttons exist only after show(), so their colour is set afterwards.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));

    }

    /**
     * Opens one dialog that can store either a mark or a text note at the tap point. The section
     * visible when Yes is pressed decides which one is stored. Like showMarkDialog, it needs a
     * CheckingAnswerSheetActivity as its Context.
     */
    private void showCommentDialog(final float touchX, final float touchY) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getContext());

        }

        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_number_picker, null);

        builder.setView(dialogView);

        NumberPicker np1 = dialogView.findViewById(R.id.np_number_picker1);
        NumberPicker np2 = dialogView.findViewById(R.id.np_number_picker2);
        EditText et_comments = dialogView.findViewById(R.id.et_comments);
        RelativeLayout ll_comment = dialogView.findViewById(R.id.ll_comment);
        Button comment = dialogView.findViewById(R.id.simpleSwitch);
        Button mark = dialogView.findViewById(R.id.mark);
        LinearLayout ll = dialogView.findViewById(R.id.ll_mark);
        TextView tv_optin = dialogView.findViewById(R.id.tv_optin);
        TextView tv_hint = dialogView.findViewById(R.id.tv_hint);
        tv_hint.setText("Press Enter to display text in next line ");

        double max =((CheckingAnswerSheetActivity)getContext()).assessmentPojo.getQuiz().getTotalMarks() + 20;

        double sum = max + 1;

        double total= Double.parseDouble(df2.format(sum));

        // picker shows marks from -20 up to the total marks
        String values[] = new String[(int) total];

        for (int i = 0; i < values.length; i++) {
            values[i] = i - 20 + "";
        }

        np1.setMinValue(0);
        np1.setMaxValue((int) (total - 1));
        np1.setValue(21);
        np1.setDisplayedValues(values);
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setMinValue(0);
        np2.setMaxValue(3);
        np2.setValue(0);
        np2.setDisplayedValues(new String[]{"00", "25", "50", "75"});
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // This listener only makes the Yes button appear. After show() its click handler is
        // replaced at the bottom of this method, so the real save logic runs there.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                invalidate();
                dialog.dismiss();
            }

        });
        // Switches the dialog to text entry by hiding the mark pickers and showing the comment
        // field and the button that switches back.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll.setVisibility(View.GONE);
                tv_optin.setText("Text");
                mark.setVisibility(View.VISIBLE);
                ll_comment.setVisibility(View.VISIBLE);
                comment.setVisibility(View.GONE);
            }
        });

        // Switches back to mark entry; the visibility of ll then marks the dialog as being in mark
        // mode.
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll.setVisibility(View.VISIBLE);
                tv_optin.setText("Marks Obtained");
                ll_comment.setVisibility(View.GONE);
                mark.setVisibility(View.GONE);
                comment.setVisibility(View.VISIBLE);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
        // Replacing the listener on the shown button means Android no longer closes the dialog by
        // itself on Yes, so the handler calls dismiss() itself.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = et_comments.getText().toString();

                // The path is added before its circle is drawn. This still works because the list
                // holds the same Path object that addCircle changes below. For a text note the
                // path stays empty and only keeps the indices aligned.
                drawingViewModel.getmPaths().add(mDrawPath);
                drawingViewModel.getmPaints().add(mDrawPaint);
                String[] comment = new String[3];
                comment[0] = "" + touchX;
                comment[1] = "" + touchY;

                if (ll.getVisibility() == View.VISIBLE) {
                    String unit = "";
                    if (np2.getValue() == 1) {
                        unit = "25";
                    } else if (np2.getValue() == 2) {
                        unit = "50";
                    } else if (np2.getValue() == 3) {
                        unit = "75";
                    }
                    // Mark circles from this dialog have a 90-pixel radius around the tap point.
                    mDrawPath.addCircle(touchX, touchY, 90, Path.Direction.CW);
                    // Parsing and printing again normalises the value: "5.50" becomes "5.5", and a
                    // whole mark such as "3." becomes "3.0". Both forms match the mark pattern
                    // that undo and redo check.
                    comment[2] = String.valueOf(Float.parseFloat((np1.getValue() - 20) + "" + "." + unit));
                } else {
                    // Text is stored exactly as typed, newlines included; drawComment splits it
                    // into lines.
                    comment[2] = text;
                }

                drawingViewModel.getComment().add(comment);

                // A new Path is started so the next stroke does not extend the one just stored.
                mDrawPath = new Path();

                invalidate();

                // Only marks change the toolbar total; text notes do not.
                if (ll.getVisibility() == View.VISIBLE) {

                    ((CheckingAnswerSheetActivity) getContext()).updateMarksInToolbar(true, Float.parseFloat(comment[2]));
                }
                alertDialog.dismiss();
            }

        });

    }


}
