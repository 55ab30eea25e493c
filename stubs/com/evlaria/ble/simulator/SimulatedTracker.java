/*
 * A stand-in for the tracker itself (the hardware is not here): a simulated Shine that answers
 * the SDK's request bytes the way the request classes parse them, and keeps its state (goal,
 * points, clock, alarm, notifications, pass code, settings, the activity minutes it recorded)
 * so that a later read shows an earlier write. It knows nothing of Android: a test helper
 * (src/test/java/com/evlaria/ble/SimulatedTrackerInstaller.java) puts it behind Robolectric's
 * Bluetooth LE shadows, hands it each characteristic write and delivers its answers as
 * notifications.
 *
 * Characteristics: service 3dda0001 holds 3dda0002 (commands: write, notify), 3dda0003 (file
 * transfer: write, notify), 3dda0004 (firmware packets: write), 3dda0005 (streamed events:
 * notify); the device information service 180a holds model 2a24, serial 2a25, firmware 2a26.
 *
 * Activity file (one page; what an ActivityDataRequest answer carries after its opcode and
 * status bytes), little-endian:
 *   offset 0     u16  format, 1
 *   offset 2     u32  time of the first minute, seconds since 1970 (UTC) by the tracker's clock
 *   offset 6     u16  n, the number of minutes (consecutive, 60 s each)
 *   offset 8     n records of 4 bytes: u16 steps, u8 points, u8 variance (0..255)
 *   offset 8+4n  u16  m, the number of events
 *   then         m records of 6 bytes: u32 time, u8 kind (1 tap, 2 tag in/out, 3 swim lap),
 *                u8 value (tap type; 1 in, 0 out; strokes)
 * This tracker records minutes only, so m is 0. A page holds at most 60 minutes.
 */
package com.evlaria.ble.simulator;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class SimulatedTracker {
    public static final String SERVICE = "3dda0001-957f-7d4a-34a6-74696673696d";
    public static final String COMMAND = "3dda0002-957f-7d4a-34a6-74696673696d";
    public static final String FILE = "3dda0003-957f-7d4a-34a6-74696673696d";
    public static final String DATA = "3dda0004-957f-7d4a-34a6-74696673696d";
    public static final String EVENTS = "3dda0005-957f-7d4a-34a6-74696673696d";
    public static final String DEVICE_INFO = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String MODEL = "00002a24-0000-1000-8000-00805f9b34fb";
    public static final String SERIAL = "00002a25-0000-1000-8000-00805f9b34fb";
    public static final String FIRMWARE = "00002a26-0000-1000-8000-00805f9b34fb";
    private static final int PAGE_MINUTES = 60;

    /**
     * The connection the tracker answers through.
     */
    public interface Link {
        void notify(String characteristicUuid, byte[] value);

        void disconnect();
    }

    private static class Page {
        final long start;
        final ByteArrayOutputStream minutes = new ByteArrayOutputStream();
        int count;

        Page(long start) {
            this.start = start;
        }
    }

    private String mSerialNumber;
    private final String mModel;
    private String mFirmware;
    private Link mLink;

    private long mGoal = 1000;
    private long mPoints;
    private byte mClockState;
    private byte mTripleTapState;
    private byte mTaggingState;
    private byte mActivityType = 4;
    private byte mMappingType = 2;
    private final byte mBattery = 80;
    private long mClockBase = System.currentTimeMillis() / 1000;
    private long mClockSetAt = mClockBase;
    private short mPartialSecond;
    private short mTimeZoneOffset;
    private byte[] mAlarm;
    private byte[] mNotifications;
    private byte[] mInactivityNudge;
    private byte[] mPassCode;
    private short mGroupId;
    private byte mLicenseStatus;
    private byte mTrialCounter;
    private byte mLapCountingMode;
    private short mLapTimeout = 600;
    private byte mFlashButtonMode;
    private boolean mStreaming;
    private int mNotificationsShown;
    private byte[] mLastNotification;
    private byte[] mCustomMode;

    private final List<Page> mPages = new ArrayList<>();
    private int mPagesSent;
    private ByteArrayOutputStream mImage;
    private int mImageTotal;
    private int mChunkLeft;

    public SimulatedTracker(String serialNumber, String model, String firmware) {
        mSerialNumber = serialNumber;
        mModel = model;
        mFirmware = firmware;
    }

    public synchronized String getSerialNumber() {
        return mSerialNumber;
    }

    public String getModel() {
        return mModel;
    }

    public synchronized String getFirmware() {
        return mFirmware;
    }

    public synchronized long getGoal() {
        return mGoal;
    }

    public synchronized byte[] getPassCode() {
        return mPassCode;
    }

    public synchronized byte[] getAlarm() {
        return mAlarm;
    }

    public synchronized int getNotificationsShown() {
        return mNotificationsShown;
    }

    /**
     * What the last app notification played: LED, colour, LED repeats, gap (u16), vibe, vibe
     * repeats, gap (u16).
     */
    public synchronized byte[] getLastNotification() {
        return mLastNotification;
    }

    /**
     * The custom mode the button is mapped to, from its type on (for a media key: type, user
     * event, animation, key, 0, enabled); null when no event is mapped.
     */
    public synchronized byte[] getCustomMode() {
        return mCustomMode;
    }

    public synchronized void attach(Link link) {
        mLink = link;
    }

    public synchronized void detach() {
        mLink = null;
        mStreaming = false;
    }

    /**
     * The tracker's clock, in seconds since 1970.
     */
    private long now() {
        return mClockBase + System.currentTimeMillis() / 1000 - mClockSetAt;
    }

    /**
     * Records one minute. A minute that does not follow the last one, or a full page, starts a
     * new page.
     */
    public synchronized void recordMinute(long timestamp, int steps, int points, int variance) {
        Page page = mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
        if (page == null || page.count >= PAGE_MINUTES || page.start + page.count * 60L != timestamp
                || mPages.size() <= mPagesSent) {
            page = new Page(timestamp);
            mPages.add(page);
        }
        page.minutes.write(steps & 0xFF);
        page.minutes.write(steps >> 8 & 0xFF);
        page.minutes.write(points);
        page.minutes.write(variance);
        page.count++;
        mPoints += points;
    }

    /**
     * A press of the tracker's button, streamed as event kind 1 while streaming is on.
     */
    public synchronized void pressButton(int event) {
        if (mStreaming && mLink != null) {
            mLink.notify(EVENTS, new byte[] {1, (byte) event});
        }
    }

    public synchronized void onWrite(String characteristicUuid, byte[] value) {
        if (mLink == null || value == null || value.length == 0) {
            return;
        }
        if (COMMAND.equalsIgnoreCase(characteristicUuid)) {
            if (value[0] == 1 && value.length >= 3) {
                answerGet(value);
            } else if (value[0] == 2 && value.length >= 3) {
                set(value);
            }
        } else if (FILE.equalsIgnoreCase(characteristicUuid)) {
            file(value);
        } else if (DATA.equalsIgnoreCase(characteristicUuid) && mImage != null && mChunkLeft > 0) {
            int length = Math.min(mChunkLeft, value.length);
            mImage.write(value, 0, length);
            mChunkLeft -= length;
            if (mChunkLeft == 0) {
                mLink.notify(FILE, new byte[] {(byte) 0x96, 0, 0, 1});
            }
        }
    }

    private static ByteBuffer le(byte[] value, int from) {
        return ByteBuffer.wrap(value, from, value.length - from).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer answer(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void answerGet(byte[] value) {
        int module = value[1] & 0xFF;
        int setting = value[2] & 0xFF;
        ByteBuffer out = answer(16).put((byte) 3).put(value[1]).put(value[2]);
        if (module == 5 && setting == 0) {
            out.put((byte) mGoal).put((byte) (mGoal >> 8)).put((byte) (mGoal >> 16));
        } else if (module == 5 && setting == 1) {
            out.putInt((int) mPoints);
        } else if (module == 7 && setting == 0) {
            out.putInt((int) now()).putShort(mPartialSecond).putShort(mTimeZoneOffset);
        } else if (module == 7 && setting == 2) {
            out.put(mClockState);
        } else if (module == 7 && setting == 3) {
            out.put(mTripleTapState);
        } else if (module == 7 && setting == 4) {
            out.put(mBattery);
        } else if (module == 7 && setting == 15 && value.length > 3 && value[3] == 3) {
            out.put((byte) 3).put(mNotifications == null ? new byte[4] : Arrays.copyOfRange(mNotifications, 7, 11));
        } else if (module == 3 && setting == 5) {
            out.put(mTaggingState);
        } else if (module == 3 && setting == 6) {
            out.put(mActivityType);
        } else if (module == 3 && setting == 7) {
            out.put(mLicenseStatus).put(mTrialCounter).put(mLapCountingMode).putShort(mLapTimeout);
        } else if (module == 11) {
            out.put(mMappingType);
        } else if (module == 13 && setting == 7) {
            out.put((byte) mGroupId);
        } else {
            return;
        }
        mLink.notify(COMMAND, Arrays.copyOf(out.array(), out.position()));
    }

    private void set(byte[] value) {
        int module = value[1] & 0xFF;
        int setting = value[2] & 0xFF;
        ByteBuffer in = le(value, 3);
        if (module == 5 && setting == 0 && value.length >= 6) {
            mGoal = (value[3] & 0xFF) | (value[4] & 0xFF) << 8 | (value[5] & 0xFF) << 16;
        } else if (module == 5 && setting == 1 && value.length >= 7) {
            mPoints = in.getInt() & 0xFFFFFFFFL;
        } else if (module == 7 && setting == 0 && value.length >= 11) {
            mClockBase = in.getInt() & 0xFFFFFFFFL;
            mClockSetAt = System.currentTimeMillis() / 1000;
            mPartialSecond = in.getShort();
            mTimeZoneOffset = in.getShort();
        } else if (module == 7 && setting == 1 && value.length >= 13) {
            mSerialNumber = new String(value, 3, 10);
        } else if (module == 7 && setting == 2 && value.length >= 4) {
            mClockState = value[3];
        } else if (module == 7 && setting == 3 && value.length >= 4) {
            mTripleTapState = value[3];
        } else if (module == 7 && setting == 14 && value.length >= 4) {
            mAlarm = value[3] == 1 ? null : Arrays.copyOfRange(value, 4, value.length);
        } else if (module == 7 && setting == 15 && value.length >= 4) {
            if (value[3] == 1) {
                mNotifications = Arrays.copyOfRange(value, 4, value.length);
            } else if (value[3] == 2) {
                mNotifications = null;
            } else if (value[3] == 4 || value[3] == 5) {
                mNotificationsShown++;
            }
        } else if (module == 7 && setting == 16) {
            mInactivityNudge = Arrays.copyOfRange(value, 3, value.length);
        } else if (module == 7 && setting == 17) {
            mLastNotification = Arrays.copyOfRange(value, 3, value.length);
            mNotificationsShown++;
        } else if (module == 3 && setting == 5 && value.length >= 4) {
            mTaggingState = value[3];
        } else if (module == 3 && setting == 6 && value.length >= 4) {
            mActivityType = value[3];
        } else if (module == 3 && setting == 7 && value.length >= 5) {
            if (value[3] == 1) {
                mLapCountingMode = value[4];
            } else if (value[3] == 2) {
                mLicenseStatus = value.length > 4 ? (byte) 1 : 0;
            }
        } else if (module == 11) {
            if (setting == 48) {
                mMappingType = 0;
                mCustomMode = null;
            } else if (setting == 50 && value.length >= 4) {
                mFlashButtonMode = value[3];
            } else if (setting <= 5) {
                // A custom mode for a button event maps it away from activity tagging.
                mMappingType = 1;
                mCustomMode = Arrays.copyOfRange(value, 2, value.length);
            }
        } else if (module == 13 && setting == 7 && value.length >= 5) {
            if (value[3] == 1) {
                mGroupId = (short) (value[4] & 0xFF);
            } else if (value[3] == 2) {
                mPassCode = Arrays.copyOfRange(value, 4, value.length);
            }
        } else if (module == 0xF1 && setting == 8 && value.length >= 4) {
            mStreaming = value[3] != 0;
            if (mStreaming) {
                mLink.notify(EVENTS, new byte[] {0, 0});
            }
        }
    }

    private byte[] pageFile(Page page) {
        byte[] minutes = page.minutes.toByteArray();
        return answer(10 + minutes.length).putShort((short) 1).putInt((int) page.start)
                .putShort((short) page.count).put(minutes).putShort((short) 0).array();
    }

    private void file(byte[] value) {
        int opcode = value[0] & 0xFF;
        ByteBuffer in = le(value, 1);
        ByteBuffer out = answer(32).put((byte) (opcode | 0x80));
        switch (opcode) {
            case 1: // sync status: error code, pages, clock
                out.put((byte) 0).put((byte) 0).putShort((short) mPages.size()).putInt((int) now());
                break;
            case 2: { // activity page by handle
                int index = (in.getShort() & 0xFFFF) - 257;
                if (index < 0 || index >= mPages.size()) {
                    out.put((byte) 1);
                    break;
                }
                mPagesSent = Math.max(mPagesSent, index + 1);
                byte[] file = pageFile(mPages.get(index));
                mLink.notify(FILE, answer(2 + file.length).put((byte) 0x82).put((byte) 0).put(file).array());
                return;
            }
            case 3: // reset a transfer
                if ((in.getShort() & 0xFFFF) == 256) {
                    mPagesSent = 0;
                } else {
                    mImage = null;
                }
                out.put((byte) 0);
                break;
            case 4: // ack: free the oldest page sent
                if (mPagesSent > 0) {
                    mPages.remove(0);
                    mPagesSent--;
                    out.put((byte) 0);
                } else {
                    out.put((byte) 1);
                }
                break;
            case 5: // init: hardware log
                out.put((byte) 0).put(mBattery).put((byte) mPages.size());
                break;
            case 6: // complete
                out.put((byte) 0);
                break;
            case 7: // activate: restart into the image received, if any
                if (mImage != null && mImage.size() == mImageTotal && mImageTotal > 0) {
                    CRC32 crc = new CRC32();
                    crc.update(mImage.toByteArray());
                    mFirmware = String.format("%08x", crc.getValue());
                }
                mImage = null;
                mLink.disconnect();
                return;
            case 16: // start
                if (mImage == null) {
                    mImage = new ByteArrayOutputStream();
                }
                out.put((byte) 0);
                break;
            case 17: // query info: packets per second
                out.put((byte) 0).putFloat(48.75f);
                break;
            case 18: // resume query: bytes held
            case 19: // resume check
                out.put((byte) (mImage == null ? 1 : 0)).putInt(mImage == null ? 0 : mImage.size());
                break;
            case 20: { // seek: offset, crc of the bytes before it, total
                int offset = in.getInt();
                int crcValue = in.getInt();
                byte[] held = mImage == null ? new byte[0] : mImage.toByteArray();
                CRC32 crc = new CRC32();
                crc.update(held, 0, Math.min(offset, held.length));
                if (mImage == null || offset > held.length || (int) crc.getValue() != crcValue) {
                    out.put((byte) 3);
                } else {
                    mImage = new ByteArrayOutputStream();
                    mImage.write(held, 0, offset);
                    out.put((byte) 0);
                }
                break;
            }
            case 21: // validate
                boolean complete = mImage != null && mImage.size() == mImageTotal;
                out.put((byte) (complete ? 0 : 1)).put((byte) (complete ? 0 : 5));
                break;
            case 22: { // data chunk: offset, length, total
                int offset = in.getInt();
                int length = in.getInt();
                mImageTotal = in.getInt();
                if (mImage != null && offset == 0) {
                    mImage.reset();
                }
                if (mImage == null || offset != mImage.size()) {
                    out.put((byte) 1).put((byte) 4).put((byte) 0);
                } else {
                    mChunkLeft = length;
                    out.put((byte) 0).put((byte) 0).put((byte) 0);
                }
                break;
            }
            default:
                return;
        }
        mLink.notify(FILE, Arrays.copyOf(out.array(), out.position()));
    }
}
