/*
 * Hosts a drawing pad built in code, with clear and save buttons. Until a stroke has been drawn,
 * save only shows a toast. After that it shows the progress bar, disables itself, renders the pad
 * to a PNG, Base64-encodes it and passes it to Questionnaires.signQuestionnaire with the progress
 * bar, the button and a callback. The callback starts QuestionnaireActivityNew with MESSAGE_ID and
 * MESSAGE_TITLE and finishes this screen.
 */
package app.uk.co.incase.willans;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.uk.co.incase.willans.repositories.Questionnaires;
import app.uk.co.incase.willans.ui.questiontypes.QuestionnaireActivityNew;

import java.io.ByteArrayOutputStream;

/**
 * Captures the signature drawn on screen and records it for the questionnaire (DOCUMENT_ID) and
 * signatory (QUESTIONNAIRE_SIGNATORY_ID, else the one stored in the preference file, -1 for none
 * named). Once recorded, the questionnaire opens again.
 */
public class SignatureCaptureActivity extends AppCompatActivity {
    private SignaturePad signaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_capture);
        Intent intent = getIntent();
        long questionnaireId = intent.getLongExtra("DOCUMENT_ID", -1);
        // The extra wins over the stored preference; -1 results only when neither holds a value.
        long signatoryId = intent.getLongExtra("QUESTIONNAIRE_SIGNATORY_ID",
                getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getLong("QUESTIONNAIRE_SIGNATORY_ID", -1));

        signaturePad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.signature_pad_container)).addView(signaturePad);
        ProgressBar progressBar = findViewById(R.id.signature_progress);
        Button saveButton = findViewById(R.id.signature_save_button);
        findViewById(R.id.signature_clear_button).setOnClickListener(v -> signaturePad.clear());
        saveButton.setOnClickListener(v -> {
            // signed is set only by a drag, so a tap that leaves no line still counts as unsigned.
            if (!signaturePad.signed) {
                Toast.makeText(this, R.string.signature_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // Disabling save stops a second tap from sending the signature twice while the first
            // is under way.
            saveButton.setEnabled(false);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect.
            signaturePad.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP yields one line of Base64 with no newline characters.
            Questionnaires.getInstance(this).signQuestionnaire(questionnaireId, signatoryId,
                    Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), progressBar, saveButton, () -> {
                        Intent questionnaire = new Intent(this, QuestionnaireActivityNew.class);
                        // Without a MESSAGE_ID extra the questionnaire id is used instead, so
                        // DOCUMENT_ID 42 gives MESSAGE_ID 42.
                        questionnaire.putExtra("MESSAGE_ID", intent.getLongExtra("MESSAGE_ID", questionnaireId));
                        questionnaire.putExtra("MESSAGE_TITLE", intent.getStringExtra("MESSAGE_TITLE"));
                        startActivity(questionnaire);
                        finish();
                    });
        });
    }

    /** Where the client signs with a finger: black strokes on white. */
    static class SignaturePad extends View {
        /**
         * Holds every stroke since the last clear; each touch-down starts a new subpath, so
         * separate strokes are not joined.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Read by the save button; it becomes true after the first drag and false again after
         * clear.
         */
        boolean signed;

        SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            // Returning true claims the gesture; without it, no move events would follow the
            // touch-down.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        Bitmap toBitmap() {
            // Each side is at least 1 pixel because createBitmap rejects a zero size, which a pad
            // that has not been laid out yet would have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw paints the white background before the path, so the image has no transparent
            // parts.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
