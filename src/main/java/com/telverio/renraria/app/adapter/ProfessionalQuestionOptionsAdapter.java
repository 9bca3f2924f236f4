/*
 * Renders the answer options of one quiz question in a RecyclerView and records the user's picks.
 * The "type" entry of the question's qtype map picks the layout: checkbox and multiple-choice
 * options show their title in a WebView beside a box or radio icon, while fill-up options show a
 * typed answer in a text row. In review mode the constructor works out whether any option was
 * marked, and binding then colours options as right, wrong or not attempted, using isRightFillup
 * to grade typed answers. Outside read and review modes, a tap or a typed-answer dialog rewrites
 * the flags in testsOption, rebuilds the options of the shared QuizTakenAnswer and passes it, with
 * a clone of the question and an open progress dialog, to the ClickListener.
 */
package com.telverio.renraria.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.ProfessionalExamActivity;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.quiz.QuizQuestionOptionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizQuestionPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenAnswer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The Activity passed in must be a ProfessionalExamActivity, because its readMode and reviewMode
 * flags are read by casting, both in the constructor and on every bind; any other Activity would
 * fail with a ClassCastException.
 */
public class ProfessionalQuestionOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Option list shown by the adapter; taps change its answer and userAnswer values in place, so
     * the same list held by the caller sees each selection.
     */
    public List<QuizQuestionOptionPojo> testsOption;
    Activity activity;
    /**
     * Receives each synced answer together with a progress dialog that is already showing; on the
     * paths that call it the adapter never dismisses that dialog, so closing it is left to the
     * listener.
     */
    private ClickListener listener;
    /**
     * Position of the most recently tapped or typed option, written just before the answer is
     * rebuilt.
     */
    public int pos;
    /**
     * Answer object shared across clicks; each tap replaces its option list with a fresh one, so
     * it holds only the current selection.
     */
    private final QuizTakenAnswer quizTakenAnswer;
    public String preOptionId;
    /**
     * True when, in review mode, at least one option came back marked; it stays false outside
     * review mode. Binding uses it to tell a wrong attempt from a question that was never
     * attempted.
     */
    private boolean questionAnswered = false;
    /**
     * Question whose qtype map picks the layout and whose userOptions, read by the same index as
     * testsOption, carry the typed answers shown in review.
     */
    private QuizQuestionPojo questionPojo;

    /**
     * Stores references to the given objects, and the scan below runs once, so questionAnswered
     * does not change if options are marked after construction.
     */
    public ProfessionalQuestionOptionsAdapter(QuizQuestionPojo questionPojo,List<QuizQuestionOptionPojo> testsOption,
                                              QuizTakenAnswer quizTakenAnswer,Activity activity, ClickListener listener) {
        this.testsOption = testsOption;
        this.activity = activity;
        this.questionPojo = questionPojo;
        this.listener = listener;
        this.quizTakenAnswer = quizTakenAnswer;

        if (((ProfessionalExamActivity) activity).reviewMode) {
            for (QuizQuestionOptionPojo opt : testsOption) {
                // A null markedAnswer counts as not marked; the loop stops at the first marked
                // option because one is enough.
                if (opt.getMarkedAnswer() != null && opt.getMarkedAnswer()) {
                    questionAnswered = true;
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item layout holds both the choice row and the fill-up row; binding shows one and
        // hides the other according to the question type.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_options_professional, parent, false);
        return new VIHolder(convertView);
    }

    /**
     * Sets text, icons and listeners for the row from testsOption at this position. When qtype is
     * null nothing type-specific is drawn, though the tag and the tap handler are still set.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (questionPojo.getQtype() != null) {
            // The qtype object is treated as a map whose "type" entry names the question kind;
            // types are matched ignoring case, and a type matching no branch leaves both rows as
            // the layout or an earlier bind left them.
            Map<String, Object> quesType = (Map<String, Object>) questionPojo.getQtype();
            if ("checkboxes".equalsIgnoreCase((String) quesType.get("type"))) {
                ((VIHolder) holder).ll_opt.setVisibility(View.VISIBLE);
                ((VIHolder) holder).ll_edit.setVisibility(View.GONE);
                setView(testsOption.get(position).getTitle(), ((VIHolder) holder).wv_op_ans);

                // An option shows as ticked if it is a correct answer or was marked by the user,
                // with null flags counting as false. Outside review mode only this icon choice is
                // made.
                if ((testsOption.get(position).getAnswer() != null && testsOption.get(position).getAnswer()) || (testsOption.get(position).getMarkedAnswer() != null && testsOption.get(position).getMarkedAnswer())) {
                    ((VIHolder) holder).iv_opt.setImageResource(R.drawable.ic_check_box_black_24dp);

                    // Review colouring, checked in order: answer and mark both true gives a green
                    // tick; a correct answer the user did not mark gives a green empty box; an
                    // unanswered question shows its correct answers as green empty boxes; what is
                    // left, a marked option that is not a correct answer, turns red. E.g. correct
                    // A and B with only B marked: A is a green empty box, B a green tick.
                    if (((ProfessionalExamActivity) activity).reviewMode) {
                        if (questionAnswered && testsOption.get(position).getAnswer() != null &&
                                testsOption.get(position).getMarkedAnswer() != null && testsOption.get(position).getAnswer()
                                && testsOption.get(position).getMarkedAnswer()) {
                            //right
                            ((VIHolder) holder).iv_opt.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                        } else if (questionAnswered && testsOption.get(position).getAnswer() != null &&
                                (testsOption.get(position).getMarkedAnswer() == null || !testsOption.get(position).getMarkedAnswer())
                                && testsOption.get(position).getAnswer()) {
                            //wrong
                            ((VIHolder) holder).iv_opt.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                            ((VIHolder) holder).iv_opt.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                        } else if (!questionAnswered) {
                            //not attempted
                            ((VIHolder) holder).iv_opt.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                            ((VIHolder) holder).iv_opt.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                        } else {
                            ((VIHolder) holder).iv_opt.setColorFilter(ContextCompat.getColor(activity, R.color.red500));
                        }
                    }
                } else {
                    ((VIHolder) holder).iv_opt.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                }
            } else if ("FILL_UP".equalsIgnoreCase((String) quesType.get("type"))
                    || "INTEGER_BASED_FILL_UP".equalsIgnoreCase((String) quesType.get("type"))) {
                ((VIHolder) holder).ll_opt.setVisibility(View.GONE);
                ((VIHolder) holder).ll_edit.setVisibility(View.VISIBLE);

                // Same tick rule as the choice rows, applied to a typed-answer blank.
                if ((testsOption.get(position).getAnswer() != null && testsOption.get(position).getAnswer()) || (testsOption.get(position).getMarkedAnswer() != null && testsOption.get(position).getMarkedAnswer())) {
                    ((VIHolder) holder).iv_edit.setImageResource(R.drawable.ic_balack_cricle);

                    // Outside review, the typed text is shown only when the selected user's role
                    // name is student, matched ignoring case; any other role, or an empty or null
                    // answer, clears the field so a reused row keeps no old text.
                    if (testsOption.get(position).getUserAnswer() != null) {
                        if (!testsOption.get(position).getUserAnswer().isEmpty() && "student".equalsIgnoreCase(Constant.selUserPojo.getRolename()))
                            ((VIHolder) holder).et_fill.setText(testsOption.get(position).getUserAnswer());
                        else
                            ((VIHolder) holder).et_fill.setText("");
                    } else
                        ((VIHolder) holder).et_fill.setText("");

                    if (((ProfessionalExamActivity) activity).reviewMode) {
                        // Only a blank that is both a correct slot and marked is graded by its
                        // text: the typed answer is compared with the title at the same index in
                        // userOptions, hiding the correct-answer row on a match and showing this
                        // option's title there otherwise. A null typed answer changes nothing
                        // further.
                        if (questionAnswered && testsOption.get(position).getAnswer() != null && testsOption.get(position).getMarkedAnswer() != null
                                && testsOption.get(position).getAnswer() && testsOption.get(position).getMarkedAnswer()) {
                            ((VIHolder) holder).ll_rights.setVisibility(View.GONE);
                            // Unlike the branches below, this reads getUserOptions() with no null
                            // check, so review data must include userOptions with an entry at this
                            // index.
                            if (questionPojo.getUserOptions().get(position).getUserAnswer() != null) {
                                if (isRightFillup(questionPojo.getUserOptions().get(position).getTitle(), questionPojo.getUserOptions().get(position).getUserAnswer(), (String) quesType.get("type"))) {
                                    //right fill up
                                    ((VIHolder) holder).et_fill.setText(questionPojo.getUserOptions().get(position).getUserAnswer());
                                    ((VIHolder) holder).iv_edit.setImageResource(R.drawable.ic_green_cricle);
                                } else {
                                    //wrong fill up
                                    ((VIHolder) holder).ll_rights.setVisibility(View.VISIBLE);
                                    ((VIHolder) holder).tv_right_ans.setText(testsOption.get(position).getTitle());
                                    ((VIHolder) holder).et_fill.setText(questionPojo.getUserOptions().get(position).getUserAnswer());
                                    ((VIHolder) holder).iv_edit.setImageResource(R.drawable.ic_red_cricle);
                                }
                            }
                        } else if (!questionAnswered) {
                            //not attempted
                            ((VIHolder) holder).ll_rights.setVisibility(View.VISIBLE);
                            ((VIHolder) holder).tv_right_ans.setText(testsOption.get(position).getTitle());

                            // When nothing was answered, the correct title is shown with a red
                            // circle, and the field shows the typed answer from userOptions if one
                            // exists, otherwise the "No Attempted" text.
                            if (questionPojo.getUserOptions() != null && questionPojo.getUserOptions().get(position).getUserAnswer() != null)
                                ((VIHolder) holder).et_fill.setText(questionPojo.getUserOptions().get(position).getUserAnswer());
                            else
                                ((VIHolder) holder).et_fill.setText("No Attempted");

                            ((VIHolder) holder).iv_edit.setImageResource(R.drawable.ic_red_cricle);
                        } else {
                            //wrong fill up
                            ((VIHolder) holder).ll_rights.setVisibility(View.VISIBLE);
                            ((VIHolder) holder).tv_right_ans.setText(testsOption.get(position).getTitle());

                            // Reached when the question was answered but this blank's answer or
                            // mark flag is missing or false; it is shown like an unanswered blank,
                            // with the correct title and a red circle.
                            if (questionPojo.getUserOptions() != null && questionPojo.getUserOptions().get(position).getUserAnswer() != null)
                                ((VIHolder) holder).et_fill.setText(questionPojo.getUserOptions().get(position).getUserAnswer());
                            else
                                ((VIHolder) holder).et_fill.setText("No Attempted");

                            ((VIHolder) holder).iv_edit.setImageResource(R.drawable.ic_red_cricle);
                        }
                    }
                } else {
                    ((VIHolder) holder).iv_edit.setImageResource(R.drawable.ic_balack_cricle);
                }
            } else if ("multiplechoice".equalsIgnoreCase((String) quesType.get("type"))) {
                ((VIHolder) holder).ll_opt.setVisibility(View.VISIBLE);
                ((VIHolder) holder).ll_edit.setVisibility(View.GONE);
                // Multiple-choice rows follow the same tick rule as checkboxes, using radio icons
                // instead of boxes.
                setView(testsOption.get(position).getTitle(), ((VIHolder) holder).wv_op_ans);

                if ((testsOption.get(position).getAnswer() != null && testsOption.get(position).getAnswer()) || (testsOption.get(position).getMarkedAnswer() != null && testsOption.get(position).getMarkedAnswer())) {
                    ((VIHolder) holder).iv_opt.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);

                    // Mirrors the checkbox review colouring: green filled radio for a correct
                    // pick, green empty radio for a correct option not picked or for any correct
                    // option when nothing was picked, red for a wrong pick.
                    if (((ProfessionalExamActivity) activity).reviewMode) {
                        if (questionAnswered && testsOption.get(position).getAnswer() != null &&
                                testsOption.get(position).getMarkedAnswer() != null && testsOption.get(position).getAnswer()
                                && testsOption.get(position).getMarkedAnswer()) {
                            //right
                            ((VIHolder) holder).iv_opt.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                        } else if (questionAnswered && testsOption.get(position).getAnswer() != null &&
                                (testsOption.get(position).getMarkedAnswer() == null || !testsOption.get(position).getMarkedAnswer())
                                && testsOption.get(position).getAnswer()) {
                            //wrong
                            ((VIHolder) holder).iv_opt.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                            ((VIHolder) holder).iv_opt.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                        } else if (!questionAnswered) {
                            //not attempted
                            ((VIHolder) holder).iv_opt.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                            ((VIHolder) holder).iv_opt.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                        } else {
                            ((VIHolder) holder).iv_opt.setColorFilter(ContextCompat.getColor(activity, R.color.red500));
                        }
                    }
                } else {
                    ((VIHolder) holder).iv_opt.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
            }
        }

        ((VIHolder) holder).ll_opt.setTag(testsOption.get(position));

        // Taps and typed answers are accepted only while the activity is in neither read mode nor
        // review mode.
        if (!((ProfessionalExamActivity) activity).readMode && !((ProfessionalExamActivity) activity).reviewMode) {

            ((VIHolder) holder).ll_opt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown before any work and cannot be cancelled by the user; it
                    // is handed to the listener on the paths that call it.
                    final ProgressDialog progress = new ProgressDialog(activity);
                    progress.setCancelable(false);
                    progress.setTitle("Answer Syncing");
                    progress.setMessage("Your Answer is getting sync. \nPlease Wait...");
                    progress.show();

                    // The tapped option comes from the tag set during binding, though the code
                    // below works by position instead.
                    QuizQuestionOptionPojo quizQuestionOptionPojo = (QuizQuestionOptionPojo) v.getTag();
                    pos = position;
                    // The question is cloned before any answer flag changes below, and that clone
                    // is what the listener receives.
                    final QuizQuestionPojo quizQuestionPojo = (QuizQuestionPojo) questionPojo.clone();

                    if (questionPojo.getQtype() != null) {
                        Map<String, Object> quesType = (Map<String, Object>) questionPojo.getQtype();

                        if ("multiplechoice".equalsIgnoreCase((String) quesType.get("type"))) {

                            // Single choice: every flag is cleared first, so the toggle below
                            // always sets the tapped option true and tapping an already picked
                            // option keeps it picked. E.g. with B picked, tapping C ends with only
                            // C true.
                            for (QuizQuestionOptionPojo option : testsOption) {
                                option.setAnswer(false);
                            }

                            // getAnswer() is non-null here because of the loop above, so the
                            // negation cannot fail on unboxing.
                            testsOption.get(position).setAnswer(!testsOption.get(position).getAnswer());

                            // The answer is rebuilt from scratch: only options whose flag is true
                            // are copied, as new objects carrying just the id, the typed text and
                            // a true flag.
                            quizTakenAnswer.setOptions(new ArrayList<QuizQuestionOptionPojo>());

                            for (QuizQuestionOptionPojo lstOption : testsOption) {
                                if (lstOption.getAnswer()) {
                                    QuizQuestionOptionPojo pojo = new QuizQuestionOptionPojo();
                                    pojo.setAnswer(true);
                                    pojo.set_id(lstOption.get_id());
                                    pojo.setUserAnswer(lstOption.getUserAnswer());
                                    quizTakenAnswer.getOptions().add(pojo);
                                }
                            }

                            // The tapped option was just set true, so the list is never empty here
                            // and the listener is always called.
                            if (quizTakenAnswer.getOptions().size() > 0) {
                                quizTakenAnswer.setAnswered(true);
                                listener.onItemClick(quizTakenAnswer, quizQuestionPojo, progress);
                            }
                        } else if (!"FILL_UP".equalsIgnoreCase((String) quesType.get("type")) && !"INTEGER_BASED_FILL_UP".equalsIgnoreCase((String) quesType.get("type"))) {

                            // Checkbox path, taken by any type other than multiplechoice and the
                            // fill-ups: a null flag becomes false so the toggle flips the tapped
                            // option alone and leaves the others as they are. E.g. A and B ticked,
                            // tapping A leaves only B.
                            if (testsOption.get(position).getAnswer() == null)
                                testsOption.get(position).setAnswer(false);

                            testsOption.get(position).setAnswer(!testsOption.get(position).getAnswer());

                            quizTakenAnswer.setOptions(new ArrayList<QuizQuestionOptionPojo>());

                            for (QuizQuestionOptionPojo lstOption : testsOption) {
                                // Boolean.TRUE.equals treats null flags on untouched options as
                                // unticked instead of failing on unboxing.
                                if (Boolean.TRUE.equals(lstOption.getAnswer())) {
                                    QuizQuestionOptionPojo pojo = new QuizQuestionOptionPojo();
                                    pojo.setAnswer(true);
                                    pojo.set_id(lstOption.get_id());
                                    pojo.setUserAnswer(lstOption.getUserAnswer());
                                    quizTakenAnswer.getOptions().add(pojo);
                                }
                            }

                            // Unticking the last box leaves an empty list; the answer is then
                            // flagged unanswered but still sent, so clearing a selection also
                            // reaches the listener.
                            quizTakenAnswer.setAnswered(quizTakenAnswer.getOptions().size() > 0);
                            listener.onItemClick(quizTakenAnswer, quizQuestionPojo, progress);

                        }
                    } else {
                        // With no qtype nothing is recorded, so the dialog is closed here.
                        progress.cancel();
                    }
                    // Every row is rebound because one tap can change the flags of several
                    // options, as the single-choice reset does.
                    notifyDataSetChanged();
                }
            });

            if (questionPojo.getQtype() != null) {
                Map<String, Object> quesType = (Map<String, Object>) questionPojo.getQtype();
                // Fill-up rows open a text dialog instead of toggling a flag.
                if ("FILL_UP".equalsIgnoreCase((String) quesType.get("type")) || "INTEGER_BASED_FILL_UP".equalsIgnoreCase((String) quesType.get("type"))) {
                    ((VIHolder) holder).ll_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            android.app.AlertDialog.Builder alert;
                            // Uses the Material light alert theme on Lollipop and later, and the
                            // app's own dialog style on older versions.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                alert = new android.app.AlertDialog.Builder(activity,android.R.style.Theme_Material_Light_Dialog_Alert);
                            }else{
                                alert = new android.app.AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                            }

                            // The dialog can be closed only through its buttons.
                            alert.setCancelable(false);
                            LinearLayout inputLayout = new LinearLayout(activity);
                            inputLayout.setOrientation(LinearLayout.VERTICAL);
                            inputLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                            final EditText input = new EditText(activity);
                            alert.setTitle("Type Answer");

                            // An existing typed answer is prefilled, with the cursor placed after
                            // its last character.
                            if (testsOption.get(position).getUserAnswer() != null) {
                                input.setText(testsOption.get(position).getUserAnswer());
                                input.setSelection(input.getText().length());
                            }
                            input.setSingleLine(false);
                            input.setTextColor(Color.BLACK);

                            inputLayout.setPadding(50, 30, 50, 0);
                            inputLayout.addView(input);
                            alert.setView(inputLayout);

                            // This handler is replaced after show() below; it only makes the
                            // dialog create a positive button that can then be fetched.
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog alertDialog = alert.create();

                            // The dialog's buttons exist only once it is shown, so their colours
                            // and the positive handler are set after show().
                            alertDialog.show();
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                            // Replacing the positive button's listener after show() stops the
                            // dialog closing on its own, so an empty answer keeps it open with a
                            // toast.
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Blank input, including spaces only, is refused; text that
                                    // passes is stored untrimmed.
                                    if (input.getText().toString().trim().isEmpty()) {
                                        Toast.makeText(activity, "Please type your answer.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        final ProgressDialog progress = new ProgressDialog(activity);
                                        progress.setCancelable(false);
                                        progress.setTitle("Answer Syncing");
                                        progress.setMessage("Your Answer is getting sync. \nPlease Wait...");
                                        progress.show();

                                        final QuizQuestionPojo quizQuestionPojo = (QuizQuestionPojo) questionPojo.clone();

                                        pos = position;
                                        // Clearing and then toggling always leaves this blank's
                                        // flag true, whatever it held before.
                                        testsOption.get(position).setAnswer(false);
                                        testsOption.get(position).setAnswer(!testsOption.get(position).getAnswer());
                                        testsOption.get(position).setUserAnswer(input.getText().toString());

                                        quizTakenAnswer.setOptions(new ArrayList<QuizQuestionOptionPojo>());

                                        // All blanks with a true flag are sent, not only this one,
                                        // so earlier typed blanks travel with each new answer.
                                        // E.g. with blanks 0 and 2 filled, typing blank 1 sends
                                        // three entries.
                                        for (QuizQuestionOptionPojo lstOption : testsOption) {
                                            if (Boolean.TRUE.equals(lstOption.getAnswer())) {
                                                QuizQuestionOptionPojo pojo = new QuizQuestionOptionPojo();
                                                pojo.setAnswer(true);
                                                pojo.set_id(lstOption.get_id());
                                                pojo.setUserAnswer(lstOption.getUserAnswer());
                                                quizTakenAnswer.getOptions().add(pojo);
                                            }
                                        }

                                        // This blank was just set true, so the list is never empty
                                        // and the listener is always called.
                                        if (quizTakenAnswer.getOptions().size() > 0) {
                                            quizTakenAnswer.setAnswered(true);
                                            listener.onItemClick(quizTakenAnswer, quizQuestionPojo, progress);
                                        }

                                        // Only this row is rebound, since typing changes no other
                                        // option.
                                        notifyItemChanged(position);
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per option, so testsOption must be non-null.
        return testsOption.size();
    }

    /**
     * Holds both row variants of the item layout and sets up the option WebView once per holder.
     */
    private class VIHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_opt, ll_edit, ll_rights;
        ImageView iv_opt, iv_edit;
        TextView et_fill, tv_right_ans;
        WebView wv_op_ans;

        @SuppressLint("ClickableViewAccessibility")
        public VIHolder(View itemView) {
            super(itemView);
            ll_opt = itemView.findViewById(R.id.ll_opt);
            ll_edit = itemView.findViewById(R.id.ll_edit);
            ll_rights = itemView.findViewById(R.id.ll_rights);
            iv_opt = itemView.findViewById(R.id.iv_opt);
            iv_edit = itemView.findViewById(R.id.iv_edit);
            wv_op_ans = itemView.findViewById(R.id.wv_op_ans);
            et_fill = itemView.findViewById(R.id.et_fill);
            tv_right_ans = itemView.findViewById(R.id.tv_right_ans);

            wv_op_ans.getSettings();
            wv_op_ans.setBackgroundColor(Color.TRANSPARENT);

            // Returning true consumes long presses, and long clicks are also turned off, so
            // holding an option triggers no WebView long-press action such as text selection.
            wv_op_ans.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            wv_op_ans.setLongClickable(false);
        }
    }

    /**
     * Called with the rebuilt answer, the question clone taken before the change and the progress
     * dialog that is still showing.
     */
    public interface ClickListener {
        void onItemClick(QuizTakenAnswer quizTakenAnswer, QuizQuestionPojo questionPojo, ProgressDialog pDialog);
    }

    /**
     * Renders one option title as HTML with MathJax, so TeX between single dollar signs is
     * typeset; JavaScript is enabled for that script, which is fetched from a CDN, so formulas
     * need network access. The title goes into the span unescaped, so its markup is rendered as
     * HTML.
     */
    public void setView(String data, WebView w) {
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setBuiltInZoomControls(true);
        String mathFormula = "</style>" +
                "<script type='text/x-mathjax-config'> " +
                " MathJax.Hub.Config({" +
                "    showMathMenu: false,             " +     //disables context menu
                "jax: ['input/TeX','output/HTML-CSS', 'output/CommonHTML'],      " +
                "extensions: ['tex2jax.js','MathMenu.js','MathZoom.js', 'CHTML-preview.js'],         " +
                "tex2jax: { inlineMath: [ ['$','$'] ], processEscapes: true },             " +
                "TeX: {               " +
                "extensions:['AMSmath.js','AMSsymbols.js',                           " +
                "'noUndefined.js']             " +
                "}  " +
                "});" +
                "</script>" +
                "<script type='text/javascript' async " +
                "src='https://cdnjs.cloudflare.com/ajax/libs/mathjax/2.7.1/MathJax.js?config=MML_CHTML'>" +
                "</script>" +
                "<p style=\"line-height:1.5;" +
                " padding: 16 16\" " +
                "align=\"justify\">" +
                "<span >" + data;
        // The closing span and paragraph tags are appended here to close what mathFormula opened,
        // and the page is loaded as UTF-8 HTML.
        w.loadDataWithBaseURL("http://bar", mathFormula + "</span></p>", "text/html", "utf-8", "");
        // The client set here only forwards onPageFinished to the default behaviour.
        w.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


        });

    }

    /**
     * Compares a typed answer with the stored one after normalising both. Both strings must be
     * non-null, since contains() is called on them directly, and an answer containing "img" on
     * either side is never counted right.
     */
    private Boolean isRightFillup(String titleAns, String userAns, String ansType) {
        Log.e("ActualAnswer...", titleAns);
        Log.e("UserAnswer...", userAns);
        if (titleAns.contains("img") || userAns.contains("img"))
            return false;

        // Non-breaking space entities and plain spaces are removed from both sides, so "New Delhi"
        // and "NewDelhi" match; tabs and line breaks are kept.
        String trimmedActualAnswer = titleAns.replaceAll("&nbsp;", "");
        String trimmedUserAnswer = userAns.replaceAll("&nbsp;", "").replaceAll(" ", "");

        trimmedActualAnswer = trimmedActualAnswer.replaceAll(" ", "");

        trimmedUserAnswer = trimmedUserAnswer.replaceAll("<p><br></p>", "");
        trimmedActualAnswer = trimmedActualAnswer.replaceAll("<p><br></p>", "");

        // All HTML tags are then stripped, so "<p>42</p>" becomes "42".
        trimmedUserAnswer = trimmedUserAnswer.replaceAll("<[^>]*>", "");
        trimmedActualAnswer = trimmedActualAnswer.replaceAll("<[^>]*>", "");

        // The type is matched case-sensitively here, unlike during binding, so only the exact
        // upper-case name takes the numeric path.
        if ("INTEGER_BASED_FILL_UP".equals(ansType)) {
            // Both sides must be plain decimals with an optional minus sign and no plus sign or
            // exponent; "3.50" passes while "3." and "1e3" do not, and either side failing makes
            // the answer wrong.
            if (!Pattern.compile("-?\\d+(\\.\\d+)?").matcher(trimmedUserAnswer).matches() || !Pattern.compile("-?\\d+(\\.\\d+)?").matcher(trimmedActualAnswer).matches())
                return false;

            Log.e("trimmed ActualAnswer...", trimmedActualAnswer);
            Log.e("trimmed UserAnswer...", trimmedUserAnswer);
            // Parsing lets numerically equal forms match: stored "3.50" and typed "3.5" both
            // become 3.5 and compare equal.
            Double originalAnswer = Double.parseDouble(trimmedActualAnswer);
            Double userAnswer = Double.parseDouble(trimmedUserAnswer);
            return originalAnswer.equals(userAnswer);
        } else {
            // Text answers match ignoring case, so "Paris" and "p a r i s" match once the spaces
            // are gone.
            return trimmedActualAnswer.equalsIgnoreCase(trimmedUserAnswer);
        }
    }
}
