/*
 * Records microphone audio for one assessment while the service runs and uploads it when the
 * service is destroyed. onStartCommand creates and starts a MediaRecorder only when none is
 * active, so repeated start commands leave a running recording alone. onDestroy stops and releases
 * the recorder, then upload posts the file with the quiz and assessment ids. Toasts for the upload
 * reply use the application context, since the service is already destroyed when they arrive.
 */
package com.telverio.renraria.app.activity.recoding;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.endpoint.RestApi;
import com.telverio.renraria.app.util.CommonUtil;
import com.telverio.renraria.app.util.Constant;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.quiz.AssessmentPojo;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Records a voice note on an answer sheet (extra "assessment") from start until the service is
 * stopped, into SoundRecorder/Voice_<assessment id>.mp4, then uploads it as an attachment of the
 * sheet.
 */
public class RecordingService extends Service {

    private MediaRecorder recorder;
    private File file;
    private AssessmentPojo assessment;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while recording, or a start with no intent, does nothing.
        if (recorder == null && intent != null) {
            assessment = (AssessmentPojo) intent.getSerializableExtra("assessment");
            // The "assessment" extra must be present, since its id names the file; id "a1" always
            // maps to SoundRecorder/Voice_a1.mp4 under external storage.
            file = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder", "Voice_" + assessment.get_id() + ".mp4");
            // Removes an earlier recording of the same assessment so the new one starts from an
            // empty file.
            file.delete();
            try {
                // MediaRecorder needs this order: source, then output format, then encoder and
                // output file, then prepare before start.
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(file.getPath());
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                Log.e("RecordingService", "cannot record", e);
                // With recorder cleared, onDestroy skips both stop and upload.
                recorder = null;
                Toast.makeText(this, R.string.unable_process, Toast.LENGTH_SHORT).show();
            }
        }
        // The system does not recreate this service after killing its process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // when stopped right after start; the exception is logged and release still runs.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e("RecordingService", "nothing recorded", e);
            }
            recorder.release();
            recorder = null;
            // Reached only when a recorder was active; upload then skips missing or empty output.
            upload();
        }
        super.onDestroy();
    }

    private void upload() {
        // Nothing is sent if the file was never written or holds zero bytes.
        if (!file.exists() || file.length() == 0) {
            return;
        }
        final android.content.Context app = getApplicationContext();
        MediaType text = MediaType.parse("text/plain");
        MultipartBody.Part audio = MultipartBody.Part.createFormData("audio", file.getName(),
                RequestBody.create(MediaType.parse("audio/mp4"), file));
        // Parts in order: null, the quiz's getCuid value, the caption "Voice note", the institute
        // id, the quiz id, the assessment id, ".mp4", then the audio. The order must match the
        // attachment method's parameters, and the assessment must carry its quiz.
        RestApi.attachmentApi.attachment(Constant.getAuth(), Constant.selUserPojo.getLoginId(), null,
                RequestBody.create(text, assessment.getQuiz().getCuid()), RequestBody.create(text, "Voice note"),
                RequestBody.create(text, Constant.selUserPojo.getInst_id()), RequestBody.create(text, assessment.getQuiz().get_id()),
                RequestBody.create(text, assessment.get_id()), RequestBody.create(text, ".mp4"), audio)
                .enqueue(new Callback<RequestBase>() {
                    @Override
                    public void onResponse(Call<RequestBase> call, Response<RequestBase> response) {
                        if (response.body() != null && CommonUtil.isTrue(response.body().getStatus())) {
                            Toast.makeText(app, "Voice note uploaded successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            // Shows the server's message when a body exists, otherwise the HTTP
                            // status message.
                            Toast.makeText(app, response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestBase> call, Throwable t) {
                        Toast.makeText(app, R.string.unable_process, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
