/*
 * Records one microphone clip into a timestamped .m4a file under the app's external files folder.
 * A single button drives the screen. onClick stops a running recording, starts one when the
 * microphone permission is already held, and otherwise asks for it; a grant then starts recording
 * from onRequestPermissionsResult. The recorder field doubles as the state flag and is non-null
 * only while recording, and file points at the current output. onDestroy releases any recorder
 * still open, so the microphone is not held once the screen goes away.
 */
package com.misato.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.misato.R;
import com.misato.model.AudioRecordHolder;

import java.io.File;
import java.io.IOException;

/**
 * Records one audio answer (.m4a). Stop stores the file in AudioRecordHolder and returns
 * RESULT_OK; leaving before that returns nothing.
 */
public class AudioRecorderActivity extends SimpleActivity implements View.OnClickListener {

    private MediaRecorder recorder;
    private File file;
    private Button btnRecord;
    private TextView txtMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_recorder;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return "Record Audio";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtMessage = findViewById(R.id.txtMessage);
        btnRecord = findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (recorder != null) {
            stopRecording();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which is what a cancelled dialog gives, counts as a denial and only
        // shows a toast. The request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            Toast.makeText(this, "Allow the microphone permission to record audio.", Toast.LENGTH_SHORT).show();
        }
    }

    private void startRecording() {
        // The name carries the current time in milliseconds, so successive recordings do not
        // overwrite each other.
        file = new File(getExternalFilesDir(null), "Audio_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, all before prepare(). Reordering these calls throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            txtMessage.setText(R.string.recording);
            btnRecord.setText(R.string.stop_recording);
        } catch (IOException | RuntimeException e) {
            // Releasing and clearing the recorder lets the next tap try a fresh start instead of
            // calling stop on a recorder that never started.
            recorder.release();
            recorder = null;
            Toast.makeText(this, "Unable to record audio.", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound was taken: nothing to send.
            file.delete();
            file = null;
        }
        recorder.release();
        recorder = null;
        // file is null only when stop failed. The screen then returns to its idle texts and stays
        // open for another try.
        if (file == null) {
            txtMessage.setText(R.string.tap_to_record);
            btnRecord.setText(R.string.record_audio);
            return;
        }
        AudioRecordHolder.getInstance().setPath(file.getAbsolutePath());
        AudioRecordHolder.getInstance().setFile(file);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
