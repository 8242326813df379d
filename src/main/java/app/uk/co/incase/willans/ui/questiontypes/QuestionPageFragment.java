/*
 * Base class of every question page. Each subclass names its inputs, and this class builds the
 * page, binds each input to part of the question's stored JSON, and sends the answer. withQuestion
 * puts the question into the arguments, onCreate reads it back, and onCreateView parses its value
 * string into jsonObject, which every input reads from and writes into. On Next, the inputs write
 * on a worker thread, the first radio settles the skip rule, and the whole JSON goes to the
 * listener. The host must implement QuestionActionListener and be a QuestionnaireActivityNew.
 */
package app.uk.co.incase.willans.ui.questiontypes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.uk.co.incase.willans.R;
import app.uk.co.incase.willans.roommodel.Question;
import app.uk.co.incase.willans.roommodel.QuestionActionListener;
import app.uk.co.incase.willans.utilities.QuestionnaireUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

import timber.log.Timber;

/**
 * A question page built like NfcCheckFragment: the question's text, whether it is required, the
 * inputs of its type, and Next (Finish on the last question). Next writes the inputs into the
 * question's JSON "value", applies the question's skip rule through its first radio, and hands
 * the JSON to the questionnaire screen to send. A page without inputs only moves on.
 */
public abstract class QuestionPageFragment extends Fragment {
    /**
     * Request code for the file picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int ATTACHMENT_REQUEST = 4321;

    protected Question question;
    /**
     * Set to the host activity in onAttach; every page action goes through it.
     */
    private QuestionActionListener questionActionListener;
    /**
     * The question's parsed JSON. Inputs read and write its "value" object, and the whole object
     * is what gets sent.
     */
    private JSONObject jsonObject;
    /**
     * Inputs built for the current view, in display order, and walked again on Next to write the
     * answer.
     */
    private final List<Input> shownInputs = new ArrayList<>();
    /**
     * The attachments input whose picker was opened last, so a returning file is added to it.
     */
    private Attachments pendingAttachments;

    /**
     * Keeps the question in the fragment arguments, which the framework restores when it recreates
     * the fragment; every subclass factory shown here goes through this.
     */
    static <T extends QuestionPageFragment> T withQuestion(T fragment, Question question) {
        Bundle args = new Bundle();
        args.putSerializable("QUESTION", question);
        fragment.setArguments(args);
        return fragment;
    }

    /** The inputs of the page's type, in the order they are shown. */
    protected abstract Input[] inputs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if no arguments were set, so pages must be
        // made through withQuestion.
        question = (Question) requireArguments().getSerializable("QUESTION");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, not at the first click, when the host cannot receive page actions.
        if (context instanceof QuestionActionListener) {
            questionActionListener = (QuestionActionListener) context;
        } else {
            throw new RuntimeException(context + " must implement QuestionActionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_page, container, false);
        QuestionnaireUtils.setQuestionTextView(view.findViewById(R.id.questionnaire_question), question.getQuestion());
        ((TextView) view.findViewById(R.id.questionnaire_required_text)).setText(question.isRequired() ? R.string.summary_required_text : R.string.summary_optional_text);
        Button nextButton = view.findViewById(R.id.question_next_button);
        ProgressBar progressBar = view.findViewById(R.id.send_progress_bar);
        LinearLayout inputsLayout = view.findViewById(R.id.question_inputs);

        // Each call to inputs() returns new Input objects, so clearing stops a second onCreateView
        // from keeping the previous view's inputs.
        shownInputs.clear();
        try {
            // A JSONException ends the loop and keeps only the inputs added so far; if the parse
            // itself fails, none are added and Next just moves on.
            jsonObject = new JSONObject(question.getValue());
            // Gives the inputs an object to read and write: for example {"value":null} becomes
            // {"value":{}}.
            if (!jsonObject.has("value") || jsonObject.isNull("value")) {
                jsonObject.put("value", new JSONObject());
            }
            for (Input input : inputs()) {
                shownInputs.add(input);
                inputsLayout.addView(input.create(jsonObject.getJSONObject("value")));
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // Any other host type fails here with ClassCastException, even one that implements the
        // listener.
        QuestionnaireActivityNew activity = (QuestionnaireActivityNew) requireActivity();
        boolean enabled = activity.isQuestionnaireEnabled();
        // When the questionnaire is not enabled, the whole page tree is disabled and Next is
        // hidden, so nothing can be sent.
        QuestionnaireUtils.setViewAndChildrenEnabled(view, enabled);
        nextButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        nextButton.setText(activity.isLastQuestion(question) ? R.string.btn_finish : R.string.questionnaire_btn_next);
        nextButton.setOnClickListener(v -> {
            // Pages with no inputs, such as the information page, skip sending entirely.
            if (shownInputs.isEmpty()) {
                questionActionListener.onNextPageClick();
                return;
            }
            // Next is disabled and dimmed before sending so a second tap cannot send again; both
            // views are passed on to onSendQuestionnaire.
            progressBar.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.8f);
            sendQuestionnaire(progressBar, nextButton);
        });
        return view;
    }

    /**
     * Writes the answer and applies the rule on a worker thread, as the questionnaire screen's rule
     * handling needs, while the calling thread waits.
     */
    private void sendQuestionnaire(ProgressBar progressBar, Button nextButton) {
        // A new single-thread executor per click. shutdown followed by awaitTermination makes this
        // call block until the one task finishes. Long.MAX_VALUE nanoseconds is about 292 years,
        // so the wait has no practical limit.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try {
                // Inputs write into the same object they were built from, so only their own keys
                // change and any other stored keys are sent unchanged.
                JSONObject value = jsonObject.getJSONObject("value");
                for (Input input : shownInputs) {
                    input.write(value);
                }
                jsonObject.put("required", question.isRequired());
            } catch (JSONException e) {
                Timber.e(e);
            }
            // Runs after the writes because Choice.write sets the chosen index and skip targets
            // that the rule reads. null, when there is no radio, makes the default rule just move
            // on.
            checkRule(questionActionListener, firstChoice());
            // Called on the worker thread, with the progress bar and button passed along.
            questionActionListener.onSendQuestionnaire(jsonObject, question, progressBar, nextButton);
        });
        executorService.shutdown();
        try {
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the task may still be
            // running.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the first radio in display order, or null when the page has none.
     */
    private Choice firstChoice() {
        for (Input input : shownInputs) {
            if (input instanceof Choice) {
                return (Choice) input;
            }
        }
        return null;
    }

    /**
     * Before the answer is sent: a page with a radio applies the question's radio rule, with the
     * skip targets of the choice selected before and of the one chosen now; others just move on.
     */
    protected void checkRule(QuestionActionListener listener, Choice choice) {
        if (choice != null) {
            listener.onCheckRadioRule(question, choice.previousSkipTo, choice.chosenSkipTo);
        } else {
            listener.onNextClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker brings no data, and pendingAttachments stays null until an attach
        // button is pressed; either case drops the result.
        if (requestCode == ATTACHMENT_REQUEST && data != null && data.getData() != null && pendingAttachments != null) {
            pendingAttachments.add(data.getData());
        }
    }

    /** One input of a page, bound to a part of the question's value. */
    protected abstract static class Input {
        /**
         * Builds the widget from the current value and keeps any references that write needs
         * later.
         */
        abstract View create(JSONObject value) throws JSONException;

        /**
         * Copies the widget's state back into the value object; in this class it is called only
         * from sendQuestionnaire's worker thread.
         */
        abstract void write(JSONObject value) throws JSONException;
    }

    /** A radio: value.choices, or value[key].choices, of which one is selected (selected == 1). */
    protected Input choice(String key) {
        return new Choice(key);
    }

    protected class Choice extends Input {
        /**
         * null means the choices sit directly in value; otherwise they are in value[key], for
         * example value.radio.choices for key "radio".
         */
        private final String key;
        private SegmentedControl<String> control;
        String previousSkipTo;
        String chosenSkipTo;
        /**
         * Stays -1 until write runs. BooleanFragment's rule then sees -1 as neither yes nor no.
         */
        int chosen = -1;

        Choice(String key) {
            this.key = key;
        }

        private JSONArray choices(JSONObject value) throws JSONException {
            return (key == null ? value : value.getJSONObject(key)).getJSONArray("choices");
        }

        @Override
        View create(JSONObject value) throws JSONException {
            control = new SegmentedControl<>(requireContext(), null);
            // Receives the same object that choices() reads in write, and write assumes segment
            // positions match array indexes.
            QuestionnaireUtils.setRadioValues(key == null ? value : value.getJSONObject(key), control);
            return control;
        }

        @Override
        void write(JSONObject value) throws JSONException {
            JSONArray choices = choices(value);
            chosen = control.getLastSelectedAbsolutePosition();
            previousSkipTo = null;
            chosenSkipTo = null;
            // One pass both reads the old selection and rewrites it, and reading selected before
            // the put is what lets previousSkipTo see the earlier answer. Example: A (selected 1,
            // skipTo "5") and B (skipTo "9"), and the user picks B: chosen 1, previousSkipTo "5",
            // chosenSkipTo "9", then A gets 0 and B gets 1. If several choices were marked
            // selected, the last one wins.
            for (int i = 0; i < choices.length(); i++) {
                JSONObject choice = choices.getJSONObject(i);
                if (choice.optInt("selected") == 1) {
                    previousSkipTo = choice.optString("skipTo", null);
                }
                if (i == chosen) {
                    chosenSkipTo = choice.optString("skipTo", null);
                }
                choice.put("selected", i == chosen ? 1 : 0);
            }
        }
    }

    /** Boxes for value.choices, any number of which may be selected. */
    protected Input boxes() {
        return new Input() {
            // One box per choice, in array order, so write can pair boxes[i] with choices[i].
            private final List<CheckBox> boxes = new ArrayList<>();

            @Override
            View create(JSONObject value) throws JSONException {
                LinearLayout layout = new LinearLayout(requireContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                JSONArray choices = value.getJSONArray("choices");
                for (int i = 0; i < choices.length(); i++) {
                    CheckBox box = new CheckBox(requireContext());
                    box.setText(choices.getJSONObject(i).getString("name"));
                    box.setChecked(choices.getJSONObject(i).optInt("selected") == 1);
                    boxes.add(box);
                    layout.addView(box);
                }
                return layout;
            }

            @Override
            void write(JSONObject value) throws JSONException {
                JSONArray choices = value.getJSONArray("choices");
                // Walks the boxes rather than the array, so only choices that got a box are
                // updated.
                for (int i = 0; i < boxes.size(); i++) {
                    choices.getJSONObject(i).put("selected", boxes.get(i).isChecked() ? 1 : 0);
                }
            }
        };
    }

    /** A text field for value[key]. */
    protected Input text(String key, int hint, int inputType) {
        return new Input() {
            private EditText editText;

            @Override
            View create(JSONObject value) {
                editText = new EditText(requireContext());
                editText.setHint(hint);
                editText.setInputType(inputType);
                // optString gives an empty string when the key is missing, so a new answer starts
                // blank.
                editText.setText(value.optString(key));
                return editText;
            }

            @Override
            void write(JSONObject value) throws JSONException {
                // Always stores a string, even for number fields; an empty field stores an empty
                // string.
                value.put(key, editText.getText().toString());
            }
        };
    }

    /** Free text for value[key], such as "freetext". */
    protected Input details(String key) {
        return text(key, R.string.hint_details, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    protected Input money() {
        return text("money", R.string.hint_amount, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    protected Input date() {
        return text("date", R.string.hint_date, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
    }

    protected Input postcode() {
        return text("postcode", R.string.hint_postcode, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    /** A box for value.checkbox, by which the client confirms the answer. */
    protected Input checkbox() {
        return new Input() {
            private CheckBox box;

            @Override
            View create(JSONObject value) {
                box = new CheckBox(requireContext());
                box.setText(R.string.question_confirm);
                // optBoolean is false when the key is missing, so the box starts unticked on a new
                // answer.
                box.setChecked(value.optBoolean("checkbox"));
                return box;
            }

            @Override
            void write(JSONObject value) throws JSONException {
                value.put("checkbox", box.isChecked());
            }
        };
    }

    /** Files the client picks, kept in value.attachments as {"filename", "data": Base64}. */
    protected Input attachments() {
        return new Attachments();
    }

    private class Attachments extends Input {
        /**
         * Holds the very array stored in the value, or a new one, so files added later land
         * directly in what write puts back.
         */
        private JSONArray files;
        private TextView names;

        @Override
        View create(JSONObject value) {
            // A value under attachments that is not an array is treated as no attachments.
            files = value.optJSONArray("attachments") == null ? new JSONArray() : value.optJSONArray("attachments");
            LinearLayout layout = new LinearLayout(requireContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            names = new TextView(requireContext());
            Button attach = new Button(requireContext());
            attach.setText(R.string.attach_file);
            attach.setOnClickListener(v -> {
                pendingAttachments = this;
                // ACTION_GET_CONTENT with any type and CATEGORY_OPENABLE asks only for files that
                // can be opened as a stream, which add reads from.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), ATTACHMENT_REQUEST);
            });
            layout.addView(names);
            layout.addView(attach);
            showNames();
            return layout;
        }

        void add(Uri uri) {
            // The whole file is read into memory before encoding, and Base64 adds a third, so a 3
            // MB file becomes about 4 MB of text.
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns no more bytes.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                // The filename comes from the URI's last path segment, not the provider's display
                // name; NO_WRAP keeps the data on one line.
                files.put(new JSONObject().put("filename", uri.getLastPathSegment())
                        .put("data", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
            } catch (Exception e) {
                Timber.e(e);
            }
            showNames();
        }

        private void showNames() {
            // One filename per line; trim drops the trailing newline, and an empty array leaves
            // the label blank.
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < files.length(); i++) {
                text.append(files.optJSONObject(i).optString("filename")).append('\n');
            }
            names.setText(text.toString().trim());
        }

        @Override
        void write(JSONObject value) throws JSONException {
            // Puts back the array that add extended, so files picked since the page opened are
            // sent with the answer.
            value.put("attachments", files);
        }
    }
}
