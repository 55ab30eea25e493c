/*
 * Drives a firmware update as a chain of request phases: each reply reaches onResponse, which
 * builds the next request with createPhase and sends it with sendRequest, making it currentPhase.
 * The flow starts the update, asks the device where an earlier transfer stopped, seeks or
 * re-checks that offset, streams the image in chunks of at most 2048 bytes, then validates and
 * activates. Chunk bytes go out through OtaListener.onSendChunk, and onBlockWritten reports write
 * progress back. sentOffset plus chunkOffset marks the next byte to send, and finish settles the
 * result for both the ControllerListener and the OTACallback.
 */
package com.evlaria.ble.shine.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evlaria.ble.obfuscated.request.ActivateRequest;
import com.evlaria.ble.obfuscated.request.ActivityRangeRequest;
import com.evlaria.ble.obfuscated.request.BaseRequest;
import com.evlaria.ble.obfuscated.request.DataChunkRequest;
import com.evlaria.ble.obfuscated.request.QueryInfoRequest;
import com.evlaria.ble.obfuscated.request.ResumeCheckRequest;
import com.evlaria.ble.obfuscated.request.ResumeQueryRequest;
import com.evlaria.ble.obfuscated.request.SeekRequest;
import com.evlaria.ble.obfuscated.request.StartRequest;
import com.evlaria.ble.obfuscated.request.ValidateRequest;
import com.evlaria.ble.shine.ActionID;
import com.evlaria.ble.shine.ShineProfile;
import com.evlaria.ble.util.Convertor;
import com.evlaria.ble.util.LogUtils;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OtaController extends PhaseController {
    private static final String TAG = LogUtils.makeTag(OtaController.class);

    private TimeoutTask timeoutTask;
    /**
     * Shared by chunk failures with code 4 and end-of-transfer timeouts; each path stops retrying
     * once it reaches 2, and it is never reset.
     */
    private int retryCount;
    /**
     * Bytes acknowledged since sentOffset in the current pass.
     */
    private long chunkOffset;
    /**
     * Offset the current pass began from, set by a successful seek or resume check.
     */
    private long sentOffset;
    /**
     * Offset the next SeekRequest asks for; stepped back 2048 bytes at a time while the device
     * answers seek status 3.
     */
    private long resumeOffset;
    /**
     * Offset last reported by the device through a resume query or resume check.
     */
    private long targetOffset;
    /**
     * Pace input for ChunkPacer; replaced by the device rate when a QueryInfoRequest reply has
     * status 0.
     */
    private float packetRate;
    /**
     * Counts automatic restarts after result 8; finish stops restarting after 10.
     */
    private int resetCount;
    private ScheduledExecutorService retryExecutor;
    private float progress = 0;
    private byte[] firmware;
    private ShineProfile.OTACallback callback;

    private OtaListener listener2;

    public OtaController(ControllerListener listener, ShineProfile.OTACallback callback , OtaListener listener2, byte[] firmware) {
        super(ActionID.OTA, "ota", listener);
        this.resetCount = 0;
        this.packetRate = 48.75f;
        this.firmware = firmware;
        this.callback = callback;
        this.listener2 = listener2;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.sendRequest(createPhase(StartRequest.class));
    }

    @Override
    public void cancel() {
        // Routes result 7 through finish, so the closing ActivityRangeRequest is sent and the
        // OTACallback also hears of the failure.
        this.finish(7);
    }

    /**
     * Called as the bytes of one chunk are written; progress is the bytes written of that chunk's
     * len. The reported share covers the whole image: a 10000-byte image with sentOffset 4096,
     * chunkOffset 2048 and progress 1024 gives (4096 + 3072) / 10000 = 0.7168. The listener is
     * called only when the share moves by more than 0.001 or the remainder is reached.
     */
    public void onBlockWritten(int result, int len, int progress) {
        if (result != 0) {
            // A nonzero write result ends with result 8, which finish turns into a delayed restart
            // up to 10 times.
            finish(8);
            return;
        }
        long total = firmware.length;
        long left = total - sentOffset;
        if (left > 0) {
            long soFar = (long) progress + this.chunkOffset;
            float ratio = 1.f * (sentOffset + soFar) / total;
            if (Math.abs(this.progress - ratio) > 0.001f || soFar >= left) {
                this.progress = ratio;
                listener2.onTransferProgress(this, this.progress, callback);
            }
        }
        // Once the whole chunk is written the transfer is reported done; if more than len was
        // reported, a 5-second timeout is armed, after which onEofTimeout retries or fails if the
        // phase is still pending.
        if (progress >= len) {
            if (progress > len) {
                armTimeout(currentPhase);
            }
            listener2.onTransferDone(this);
        }
    }

    /**
     * Restarts from the resume query after one second, so the device's saved offset decides where
     * sending resumes. The single-thread executor is created on first use, and finish shuts it
     * down.
     */
    private void scheduleRetry() {
        if (retryExecutor == null) {
            retryExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        retryExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                sendRequest(createPhase(ResumeQueryRequest.class));
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onNotification(BaseRequest phase, int error) {
        // Replies for anything but the request in flight are dropped, so late notifications for
        // earlier phases do not change state.
        if (phase == null || !phase.equals(currentPhase)) return;
        super.onNotification(phase, error);
        // A notification for the activate request ends the update successfully. For other phases,
        // errors 1, 2 and 3 map to results 1, 3 and 9, and any other error is ignored.
        if (phase instanceof ActivateRequest) {
            finish(0);
        } else {
            if (error == 1) {
                finish(1);
            } else if (error == 2) {
                finish(3);
            } else if (error == 3) {
                finish(9);
            }
        }
    }

    @Override
    public void onResponse(BaseRequest phase, int error) {
        if (phase == null || !phase.equals(currentPhase)) return;
        super.onResponse(phase, error);
        // Errors 1 and 2 end the update before any phase-specific handling.
        if (error == 1) {
            finish(2);
        } else if (error == 2) {
            finish(3);
        } else if (phase instanceof QueryInfoRequest) {
            QueryInfoRequest.Result queryInfo = ((QueryInfoRequest) phase).getResult();
            // The default pace of 48.75 stays unless the device reports a rate.
            if (queryInfo.status == 0) packetRate = queryInfo.rate;
            sendRequest(createPhase(StartRequest.class));
        } else if (phase instanceof StartRequest) {
            StartRequest.Result start = ((StartRequest) phase).getResult();
            if (start.status != 0) {
                finish(4);
                return;
            }
            sendRequest(createPhase(ResumeQueryRequest.class));
        } else if (phase instanceof ResumeQueryRequest) {
            ResumeQueryRequest.Result resume = ((ResumeQueryRequest) phase).getResult();
            if (resume.status != 0) {
                finish(4);
                return;
            }
            // Offsets are cleared on every resume query, so a restart takes its position from the
            // device's reply. An offset of 0 or less, or one past the image, sends from byte 0;
            // one equal to the image length skips to validation; anything between is sought.
            resumeOffset = 0;
            sentOffset = 0;
            chunkOffset = 0;
            targetOffset = resume.offset;
            Class<? extends BaseRequest> nextPhase;
            if (targetOffset > firmware.length) {
                nextPhase = DataChunkRequest.class;
            } else if (targetOffset <= 0) {
                nextPhase = DataChunkRequest.class;
            } else if (targetOffset == firmware.length) {
                nextPhase = ValidateRequest.class;
            } else {
                resumeOffset = targetOffset;
                nextPhase = SeekRequest.class;
            }
            sendRequest(createPhase(nextPhase));
        } else if (phase instanceof SeekRequest) {
            SeekRequest.Result seek = ((SeekRequest) phase).getResult();
            // Only status 0 and 3 continue; any other seek status fails with result 4.
            if (seek.status != 0 && seek.status != 3) {
                finish(4);
                return;
            }

            // status 3: step the resume offset back by one chunk and seek again
            if (seek.status == 3) {
                // For example, a resume offset of 5000 steps to 2952, then 904, then 0, after
                // which the whole image is sent from the start.
                resumeOffset = Math.max(0, resumeOffset - 2048);
                if (resumeOffset <= 0) {
                    sentOffset = 0;
                    sendRequest(createPhase(DataChunkRequest.class));
                } else {
                    sendRequest(createPhase(SeekRequest.class));
                }
            } else {
                // If the seek landed on the device's offset, sending resumes at once; otherwise a
                // resume check asks the device for its offset again.
                sentOffset = resumeOffset;
                if (targetOffset == sentOffset) {
                    sendRequest(createPhase(DataChunkRequest.class));
                } else {
                    sendRequest(createPhase(ResumeCheckRequest.class));
                }
            }
        } else if (phase instanceof ResumeCheckRequest) {
            ResumeCheckRequest.Result check = ((ResumeCheckRequest) phase).getResult();
            if (check.status != 0) {
                finish(4);
                return;
            }
            // The check repeats until sentOffset reaches the reported offset, and sentOffset is
            // then lowered to match it.
            targetOffset = check.offset;
            if (sentOffset >= targetOffset) {
                sentOffset = targetOffset;
                sendRequest(createPhase(DataChunkRequest.class));
            } else {
                sendRequest(createPhase(ResumeCheckRequest.class));
            }
        } else if (phase instanceof DataChunkRequest) {
            DataChunkRequest chunk = (DataChunkRequest) phase;
            DataChunkRequest.Result result = chunk.getResult();
            if (result.status != 0) {
                // Code 4 counts as a failure for ChunkPacer and is retried through the resume
                // query while retryCount is below 2. Any other failure, or a code 4 once the
                // retries are used, ends with result 4.
                boolean text = result.code == 4;
                if (text) {
                    ChunkPacer.onChunkFailed();
                }
                if (text && retryCount < 2) {
                    retryCount++;

                    listener2.onTransferDone(this);

                    scheduleRetry();
                } else {
                    listener2.onTransferDone(this);
                    finish(4);
                }
            } else if (!chunk.ack) {
                byte[] data;
                long offset = chunk.getOffset();
                long len = chunk.getLength();
                // The whole image is passed as-is when one chunk covers it; otherwise the slice is
                // copied, with its end clipped to the image length.
                if (offset == 0 && len == firmware.length) {
                    data = firmware;
                } else {
                    data = Arrays.copyOfRange(firmware, Convertor.unsignedIntFromLong(offset),
                            Math.min(firmware.length, Convertor.unsignedIntFromLong(offset + len)));
                }
                listener2.onSendChunk(this, data, ChunkPacer.computePace(packetRate));
            } else {
                ChunkPacer.onChunkAcked();
                // For example, with sentOffset 0 and a 5000-byte image, acks of 2048, 2048 and 904
                // bytes bring chunkOffset to 5000 and move on to validation.
                chunkOffset += chunk.getLength();
                if (sentOffset + chunkOffset >= firmware.length) {
                    chunkOffset = 0;
                    sendRequest(createPhase(ValidateRequest.class));
                } else {
                    sendRequest(createPhase(DataChunkRequest.class));
                }
            }
        } else if (phase instanceof ValidateRequest) {
            ValidateRequest.Result result = ((ValidateRequest) phase).getResult();
            // Code 5 takes precedence over status and leads to a seek to the image end. Any other
            // nonzero status fails, and success moves on to activation.
            if ((result.status != 0) && (result.code != 5)) {
                finish(4);
            } else if (result.code == 5) {
                resumeOffset = firmware.length;
                targetOffset = firmware.length;
                sendRequest(createPhase(SeekRequest.class));
            } else {
                sendRequest(createPhase(ActivateRequest.class));
            }
        }
    }

    /**
     * Builds and prepares a request of the given type from the current offsets. An unlisted type
     * returns null, which sendRequest turns into result 6.
     */
    private BaseRequest createPhase(Class<? extends BaseRequest> type) {
        BaseRequest phase = null;
        if (type.equals(QueryInfoRequest.class)) {
            QueryInfoRequest qir = new QueryInfoRequest();
            phase = qir;
            qir.prepare();
        } else if (type.equals(StartRequest.class)) {
            StartRequest startReq = new StartRequest();
            phase = startReq;
            startReq.prepare();
        } else if (type.equals(DataChunkRequest.class)) {
            // Chunks start at sentOffset + chunkOffset and hold at most 2048 bytes; the last one
            // holds only the remainder.
            long at = sentOffset + chunkOffset;
            long len = Math.min(2048, firmware.length - at);
            phase = new DataChunkRequest();
            ((DataChunkRequest) phase).prepare(at, len, firmware.length);
        } else if (type.equals(ValidateRequest.class)) {
            ValidateRequest vr = new ValidateRequest();
            phase = vr;
            vr.prepare();
        } else if (type.equals(ActivateRequest.class)) {
            ActivateRequest acr = new ActivateRequest();
            phase = acr;
            acr.buildRequest();
        } else if (type.equals(ResumeQueryRequest.class)) {
            ResumeQueryRequest rqr = new ResumeQueryRequest();
            phase = rqr;
            rqr.prepare();
        } else if (type.equals(ResumeCheckRequest.class)) {
            // The resume check asks about 4 bytes before the device's offset, never below 0.
            long end = Math.max(0, targetOffset - 4);
            phase = new ResumeCheckRequest();
            ResumeCheckRequest rcr = (ResumeCheckRequest) phase;
            rcr.prepare(end);
        } else if (type.equals(SeekRequest.class)) {
            phase = new SeekRequest();
            SeekRequest sr = (SeekRequest) phase;
            sr.prepare(firmware, 0, resumeOffset, firmware.length);
        } else if (type.equals(ActivityRangeRequest.class)) {
            phase = new ActivityRangeRequest();
            ActivityRangeRequest arr = (ActivityRangeRequest) phase;
            arr.buildRequest((short) 0x5a5b);
        }
        return phase;
    }

    /**
     * Result 0 is success and anything else is a failure. A failure first sends the
     * ActivityRangeRequest, and result 8 then restarts through the resume query instead of
     * finishing, up to 10 times. Otherwise the state is stored, the retry executor is stopped and
     * both listeners are told; success also resets resetCount.
     */
    private void finish(int state) {
        // Ending while a chunk phase is current closes the transfer on the listener first.
        if (currentPhase instanceof DataChunkRequest) {
            listener2.onTransferDone(this);
        }
        if (state != 0) {
            sendRequest(createPhase(ActivityRangeRequest.class));
            if (state == 8 && resetCount < 10) {
                resetCount++;
                scheduleRetry();
                return;
            }
        }
        this.state = state;
        if (retryExecutor != null) {
            retryExecutor.shutdownNow();
            retryExecutor = null;
        }
        switch (this.state) {
            case 0:
                listener.onPhaseEnded(this);
                listener.onControllerDone(this);
                callback.onOTACompleted(ShineProfile.ActionResult.SUCCEEDED);
                resetCount = 0;
                return;
            // -1 is not a final result; it is logged and then reported as a failure like any other
            // code.
            case -1:
                Log.e(TAG, "onPhaseControllerFinish - UNKNOWN RESULT CODE");
                break;
        }
        listener.onControllerFailed(this);
        callback.onOTACompleted(ShineProfile.ActionResult.FAILED);
    }

    /**
     * Keeps only one live timeout: the earlier one is disarmed before a new one is posted on the
     * main looper for 5 seconds.
     */
    private void armTimeout(BaseRequest phase) {
        if (timeoutTask != null) {
            timeoutTask.disarm();
            timeoutTask = null;
        }
        timeoutTask = new TimeoutTask(phase);
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(timeoutTask, 5000);
    }

    private void onEofTimeout(BaseRequest phase) {
        // Acts only if the same phase is still current and pending and no result has been set. It
        // retries while retryCount is below 2, sharing that counter with chunk code 4 failures,
        // and otherwise ends with result 3.
        if ((this.currentPhase != null) && (this.currentPhase.equals(phase)) &&
                (this.currentPhase.isPending()) && (this.state == -1)) {
            Log.w(TAG, "onEOFTimeoutTimerFired");
            if (retryCount < 2) {
                retryCount++;
                scheduleRetry();
            } else {
                finish(3);
            }
        }
    }

    /**
     * Posted by armTimeout; disarm makes an already posted task do nothing, since the callback is
     * never removed from the Handler.
     */
    private class TimeoutTask implements Runnable {

        private BaseRequest phase;
        private boolean active;

        public TimeoutTask(BaseRequest phase) {
            this.phase = phase;
            this.active = true;
        }

        public void disarm() {
            active = false;
        }

        @Override
        public void run() {
            if (!active) return;
            onEofTimeout(phase);
        }
    }

    /**
     * Carries the byte-stream side of the update: each chunk's bytes with a pace from ChunkPacer,
     * progress as a share from 0 to 1, and the end of each chunk transfer.
     */
    public interface OtaListener {
        void onTransferProgress(OtaController phaseController, float progress, ShineProfile.OTACallback callback);

        void onSendChunk(OtaController phaseController, byte[] chunk, float pace);

        void onTransferDone(OtaController phaseController);
    }
}
