/*
 * Stand-in for the video-monitor center that the com.mivino client (CM_LoginActivity) logs in to.
 * It is not the real center: it speaks the client's protocol on 127.0.0.1 as the client's code
 * reads it (version check, login challenge, permissions, device tree, channels, a channel's video
 * and audio on a second port, PTZ acknowledgement, account balance) over one small device tree kept in
 * memory. Every video frame is a short Annex-B unit that the stand-in decoder (src/main/c/
 * AVCDecoder.c) turns into a picture of one colour per frame.
 *
 * Use: MonitorCenter center = new MonitorCenter(); int port = center.start(); ... center.stop();
 * then type 127.0.0.1 and the port into the login screen's server fields.
 */
package stubmonitor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MonitorCenter {

    /** The one account: the login screen's default user name, and its password. */
    public static final String USER = "user01";
    public static final String PASSWORD = "123456";

    /** Result codes as the client reads them (CM_DVS_Center_Error ordinals). */
    static final int OK = 0;
    static final int FAILED = 1;
    static final int WRONG_USER_OR_PASSWORD = 7;

    /** Device status as the client reads it (CM_Constants.DEV_STATUS ordinals). */
    static final int DEV_NORMAL = 0;
    static final int DEV_OFFLINE = 2;

    static final int ROOT_GROUP = 1;
    static final int VIDEO_WIDTH = 176;
    static final int VIDEO_HEIGHT = 144;

    /** A device of the root group and its channels. */
    static class DeviceEntry {
        final long id;
        final String name;
        final int status;
        final String[] channels;

        DeviceEntry(long id, String name, int status, String... channels) {
            this.id = id;
            this.name = name;
            this.status = status;
            this.channels = channels;
        }
    }

    private final List<DeviceEntry> devices = Arrays.asList(
            new DeviceEntry(101, "幼儿园大门", DEV_NORMAL, "大门口", "操场"),
            new DeviceEntry(102, "中一班教室", DEV_NORMAL, "教室前方"),
            new DeviceEntry(103, "食堂", DEV_OFFLINE, "厨房"));

    /** PTZ commands received, as "deviceId/channelId:code". */
    private final List<String> ptzCommands = new CopyOnWriteArrayList<String>();
    /** Video session keys handed out, key → {deviceId, channelId}. */
    private final Map<String, long[]> videoKeys = new ConcurrentHashMap<String, long[]>();
    /** Audio session keys handed out, key → {deviceId, channelId}. */
    private final Map<String, long[]> audioKeys = new ConcurrentHashMap<String, long[]>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
    private final SecureRandom random = new SecureRandom();

    private ServerSocket commandServer;
    private ServerSocket videoServer;
    private volatile boolean running;

    /** The login screen's default server port, taken for the command port when it is free. */
    static final int DEFAULT_PORT = 6666;

    /**
     * Starts both listeners on loopback ports (≤ 32767: the client keeps the port in a short), the
     * commands on DEFAULT_PORT unless it is taken; returns the command port.
     */
    public synchronized int start() throws IOException {
        try {
            commandServer = new ServerSocket(DEFAULT_PORT, 16, InetAddress.getByName("127.0.0.1"));
        } catch (IOException inUse) {
            commandServer = bindLoopback();
        }
        videoServer = bindLoopback();
        running = true;
        accept(commandServer, false);
        accept(videoServer, true);
        return commandServer.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        closeQuietly(commandServer);
        closeQuietly(videoServer);
        for (Socket s : sockets) {
            closeQuietly(s);
        }
        sockets.clear();
        videoKeys.clear();
        audioKeys.clear();
    }

    public List<String> getPtzCommands() {
        return Collections.unmodifiableList(ptzCommands);
    }

    private ServerSocket bindLoopback() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (int i = 0; i < 200; i++) {
            int port = 20000 + random.nextInt(12000);
            try {
                return new ServerSocket(port, 16, loopback);
            } catch (IOException inUse) {
                // try another port
            }
        }
        throw new IOException("no free loopback port below 32768");
    }

    private void accept(final ServerSocket server, final boolean video) {
        daemon("monitor-center-" + (video ? "video" : "command"), () -> {
            while (running) {
                try {
                    final Socket s = server.accept();
                    sockets.add(s);
                    daemon("monitor-center-client", () -> {
                        try {
                            if (video) {
                                serveVideo(s);
                            } else {
                                serveCommands(s);
                            }
                        } catch (IOException closed) {
                            // the client went away
                        } finally {
                            closeQuietly(s);
                            sockets.remove(s);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Starts a thread that does not keep the JVM alive. */
    private static void daemon(String name, Runnable work) {
        Thread t = new Thread(work, name);
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- command channel

    private void serveCommands(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String user = null;
        byte[] challenge = null;
        while (running) {
            int op = readU16(in);
            byte[] payload = new byte[readU16(in)];
            in.readFully(payload);
            Reader r = new Reader(payload);
            int type = r.u16();
            long sessionId = r.u32();
            r.u32();
            r.u32();
            switch (op) {
                case 4116: // version check
                    send(out, 4116, header(1, 0).i32(OK));
                    break;
                case 4098: // heartbeat
                    send(out, 4098, header(1, 0));
                    break;
                case 4096:
                    if (type == 0) { // login request: client id, local address, local port
                        user = r.string();
                        if (!USER.equals(user)) {
                            send(out, 4096, header(1, 0).i32(WRONG_USER_OR_PASSWORD));
                            break;
                        }
                        challenge = new byte[32];
                        random.nextBytes(challenge);
                        Calendar now = Calendar.getInstance();
                        send(out, 4096, header(1, 0).i32(OK).string(user)
                                .u16(now.get(Calendar.YEAR)).u16(now.get(Calendar.MONTH)).u16(now.get(Calendar.DAY_OF_MONTH))
                                .u16(now.get(Calendar.DAY_OF_WEEK)).u16(now.get(Calendar.HOUR_OF_DAY))
                                .u16(now.get(Calendar.MINUTE)).u16(now.get(Calendar.SECOND)).u16(now.get(Calendar.MILLISECOND))
                                .bytes(challenge));
                    } else if (type == 2) { // the answer to the challenge
                        String name = r.string();
                        byte[] proof = r.bytes(32);
                        boolean ok = USER.equals(name) && name.equals(user) && challenge != null
                                && Arrays.equals(proof, expectedProof(PASSWORD, challenge));
                        if (!ok) {
                            send(out, 4096, header(3, 0).i32(WRONG_USER_OR_PASSWORD));
                            break;
                        }
                        send(out, 4096, header(3, 0).i32(OK).i32(1).i32(0)
                                .string("2026-01-01 08:00:00").string("2026-01-01 08:00:00").string(name)
                                .string("").string("").string("13800000001").string("").string("")
                                .u32(100).u32(1).u32(0).i32(4).i32(1).i32(0).i32(0).flag(false).u32(2));
                    } else if (type == 600) { // a group's devices and sub-groups
                        long groupId = r.u32();
                        if (groupId != ROOT_GROUP) {
                            send(out, 4096, header(601, 0).i32(FAILED).u32(groupId));
                            break;
                        }
                        Writer w = header(601, 0).i32(OK).u32(groupId).varint(devices.size());
                        for (DeviceEntry d : devices) {
                            w.u32(d.id).string(d.name).i32(d.status);
                        }
                        send(out, 4096, w.varint(0));
                    }
                    break;
                case 4097:
                    if (type == 100) { // permissions: owner, share, admin, guest
                        send(out, 4097, header(101, 0).i32(OK).flag(true).flag(true).flag(false).flag(false));
                    }
                    break;
                case 4099:
                    if (type == 602) { // a device's channels
                        long deviceId = r.u32();
                        DeviceEntry d = findDevice(deviceId);
                        if (d == null) {
                            send(out, 4099, header(603, 0).i32(FAILED).u32(deviceId).i32(DEV_OFFLINE));
                        } else if (d.status != DEV_NORMAL) {
                            send(out, 4099, header(603, 0).i32(FAILED).u32(deviceId).i32(d.status));
                        } else {
                            Writer w = header(603, 0).i32(OK).u32(deviceId).i32(d.status).varint(d.channels.length);
                            for (int i = 0; i < d.channels.length; i++) {
                                w.u32(i + 1).string(d.channels[i]);
                            }
                            send(out, 4099, w.string("SN" + d.id).string(d.name).flag(true));
                        }
                    } else if (type == 77) { // PTZ
                        long deviceId = r.u32();
                        long channelId = r.u32();
                        r.u16();
                        r.u16();
                        int code = r.i32();
                        ptzCommands.add(deviceId + "/" + channelId + ":" + code);
                        send(out, 4099, header(78, 0).i32(OK).record(deviceId, channelId).i32(code));
                    }
                    break;
                case 4100:
                    if (type == 0) { // connect a channel's video
                        long deviceId = r.u32();
                        long channelId = r.u32();
                        r.u16();
                        int streamType = r.u16();
                        DeviceEntry d = findDevice(deviceId);
                        if (d == null || d.status != DEV_NORMAL || channelId < 1 || channelId > d.channels.length) {
                            send(out, 4100, header(1, sessionId).i32(FAILED).record(deviceId, channelId, streamType));
                            break;
                        }
                        String key = Long.toHexString(random.nextLong());
                        videoKeys.put(key, new long[] {deviceId, channelId});
                        send(out, 4100, header(1, sessionId).i32(OK).record(deviceId, channelId, streamType)
                                .string("127.0.0.1").string("127.0.0.1").u16(videoServer.getLocalPort())
                                .flag(false).string("127.0.0.1").string(key));
                    } else if (type == 5) { // listen to a channel's audio
                        long deviceId = r.u32();
                        long channelId = r.u32();
                        r.u16();
                        int streamType = r.u16();
                        DeviceEntry d = findDevice(deviceId);
                        if (d == null || d.status != DEV_NORMAL || channelId < 1 || channelId > d.channels.length) {
                            send(out, 4100, header(6, sessionId).i32(FAILED));
                            break;
                        }
                        String key = Long.toHexString(random.nextLong());
                        audioKeys.put(key, new long[] {deviceId, channelId});
                        send(out, 4100, header(6, sessionId).i32(OK).string(key).record(deviceId, channelId, streamType)
                                .string("127.0.0.1").u16(videoServer.getLocalPort()).flag(false));
                    } else if (type == 7) { // stop listening
                        r.bytes(12);
                        audioKeys.remove(r.string());
                    } else if (type == 2) { // disconnect it
                        long deviceId = r.u32();
                        long channelId = r.u32();
                        r.u16();
                        int streamType = r.u16();
                        videoKeys.remove(r.string());
                        send(out, 4100, header(3, sessionId).i32(OK).record(deviceId, channelId, streamType)
                                .string("127.0.0.1"));
                    }
                    break;
                case 4115:
                    if (type == 50) { // account balance: credit, balance
                        send(out, 4115, header(51, 0).i32(OK).u32(100).u32(60));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private DeviceEntry findDevice(long id) {
        for (DeviceEntry d : devices) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /**
     * The client's proof: the lower-case hex MD5 of the password, AES-encrypted with the challenge
     * as key, then HMAC-SHA256-signed with the hex MD5; the first 32 bytes.
     */
    static byte[] expectedProof(String password, byte[] challenge) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.US_ASCII));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            byte[] sessionId = hex.toString().getBytes(StandardCharsets.US_ASCII);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(challenge, "AES"));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sessionId, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(cipher.doFinal(sessionId)), 32);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- video channel

    private void serveVideo(final Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        final OutputStream out = s.getOutputStream();
        long[] channel = null;
        while (running) {
            int op = readU16(in);
            byte[] payload = new byte[readU16(in)];
            in.readFully(payload);
            Reader r = new Reader(payload);
            if (op == 200 && channel == null) { // video login: session key
                channel = videoKeys.get(r.string());
                if (channel == null) {
                    send(out, 201, new Writer().i32(FAILED).string("127.0.0.1").flag(false));
                    return;
                }
                send(out, 201, new Writer().i32(OK).string("127.0.0.1").flag(false));
                final long[] watched = channel;
                daemon("monitor-center-frames", () -> sendFrames(s, out, watched));
            } else if (op == 0xD1 && channel == null) { // audio login: session key
                final String key = r.string();
                channel = audioKeys.get(key);
                if (channel == null) {
                    send(out, 0xD2, new Writer().i32(FAILED).string(key));
                    return;
                }
                send(out, 0xD2, new Writer().i32(OK).string(key));
                daemon("monitor-center-audio", () -> sendAudio(s, out, key));
            } else if (op == 4) { // heartbeat
                send(out, 4, new Writer());
            }
        }
    }

    /** Five frames a second while the client watches: each a key frame of its own colour. */
    private void sendFrames(Socket s, OutputStream out, long[] channel) {
        long start = System.currentTimeMillis();
        for (int index = 0; running && !s.isClosed(); index++) {
            Writer w = new Writer().flag(true).u16(0).u16(VIDEO_WIDTH).u16(VIDEO_HEIGHT)
                    .u16(1).u16(0).u16(index & 0x7FFF).u32(System.currentTimeMillis() - start)
                    .bytes(new byte[] {0, 0, 0, 1, 0x65});
            for (int i = 0; i < 64; i++) {
                w.bytes(new byte[] {(byte) (channel[0] * 7 + channel[1] * 31 + index * 13 + i)});
            }
            try {
                send(out, 202, w);
                Thread.sleep(200);
            } catch (IOException e) {
                return;
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static final int[] ADPCM_STEPS = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707,
            1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845,
            8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
    private static final int[] ADPCM_INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};

    /**
     * While the key stays handed out, eight packets a second of a 440 Hz tone at 8 kHz: five IMA-ADPCM
     * blocks each (4-byte header: predictor, step index, 0; then 100 bytes of 4-bit codes).
     */
    private void sendAudio(Socket s, OutputStream out, String key) {
        long start = System.currentTimeMillis();
        int sample = 0;
        while (running && !s.isClosed() && audioKeys.containsKey(key)) {
            Writer w = new Writer().flag(true).u16(0).u32(0).u32(System.currentTimeMillis() - start).bytes(new byte[] {0});
            for (int block = 0; block < 5; block++) {
                int predictor = tone(sample);
                int index = 40;
                w.u16(predictor).bytes(new byte[] {(byte) index, 0});
                byte[] codes = new byte[100];
                for (int i = 0; i < 200; i++) {
                    int step = ADPCM_STEPS[index];
                    int diff = tone(++sample) - predictor;
                    int code = diff < 0 ? 8 : 0;
                    int magnitude = Math.min(7, Math.abs(diff) * 4 / step);
                    code |= magnitude;
                    int delta = step >> 3;
                    if ((magnitude & 4) != 0) delta += step;
                    if ((magnitude & 2) != 0) delta += step >> 1;
                    if ((magnitude & 1) != 0) delta += step >> 2;
                    predictor = Math.max(-32768, Math.min(32767, predictor + (code >= 8 ? -delta : delta)));
                    index = Math.max(0, Math.min(88, index + ADPCM_INDEX[magnitude]));
                    codes[i / 2] |= (byte) (i % 2 == 0 ? code : code << 4);
                }
                w.bytes(codes);
            }
            try {
                send(out, 0xD3, w);
                Thread.sleep(125);
            } catch (IOException e) {
                return;
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static int tone(int sample) {
        return (int) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
    }

    // ---------------------------------------------------------------- wire format

    private static Writer header(int type, long sessionId) {
        return new Writer().u16(type).u32(sessionId).u32(0).u32(0);
    }

    /** One frame: u16 op, u16 length, payload (little-endian), in one write. */
    private static void send(OutputStream out, int op, Writer payload) throws IOException {
        byte[] body = payload.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putShort((short) op).putShort((short) body.length).put(body);
        synchronized (out) {
            out.write(frame.array());
            out.flush();
        }
    }

    private static int readU16(InputStream in) throws IOException {
        int lo = in.read();
        int hi = in.read();
        if ((lo | hi) < 0) {
            throw new IOException("closed");
        }
        return lo | (hi << 8);
    }

    static class Writer {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Writer u16(int v) {
            buf.write(v & 0xFF);
            buf.write((v >> 8) & 0xFF);
            return this;
        }

        Writer i32(int v) {
            return u16(v & 0xFFFF).u16(v >>> 16);
        }

        Writer u32(long v) {
            return i32((int) v);
        }

        Writer flag(boolean v) {
            buf.write(v ? 1 : 0);
            return this;
        }

        Writer bytes(byte[] b) {
            buf.write(b, 0, b.length);
            return this;
        }

        /** The client's variable-length count: 1 byte up to 0x7F, 2 bytes up to 0x3FFF. */
        Writer varint(int v) {
            if (v <= 0x7F) {
                buf.write(v);
            } else {
                buf.write(0x80 | (v >> 8));
                buf.write(v & 0xFF);
            }
            return this;
        }

        /** Compact string: byte count, then UTF-8. */
        Writer string(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            return varint(b.length).bytes(b);
        }

        /** ChannelRecord: device id, channel id, flags, stream type. */
        Writer record(long deviceId, long channelId) {
            return record(deviceId, channelId, 0);
        }

        Writer record(long deviceId, long channelId, int streamType) {
            return u32(deviceId).u32(channelId).u16(0).u16(streamType);
        }

        byte[] toByteArray() {
            return buf.toByteArray();
        }
    }

    static class Reader {
        private final ByteBuffer buf;

        Reader(byte[] data) {
            buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        }

        int u16() {
            return buf.remaining() >= 2 ? buf.getShort() & 0xFFFF : 0;
        }

        int i32() {
            return buf.remaining() >= 4 ? buf.getInt() : 0;
        }

        long u32() {
            return i32() & 0xFFFFFFFFL;
        }

        byte[] bytes(int n) {
            byte[] b = new byte[Math.min(n, buf.remaining())];
            buf.get(b);
            return b;
        }

        int varint() {
            int b0 = buf.remaining() > 0 ? buf.get() & 0xFF : 0;
            if (b0 <= 0x7F) {
                return b0;
            }
            return ((b0 & 0x3F) << 8) | (buf.get() & 0xFF);
        }

        String string() {
            return new String(bytes(varint()), StandardCharsets.UTF_8);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closing
            }
        }
    }
}
