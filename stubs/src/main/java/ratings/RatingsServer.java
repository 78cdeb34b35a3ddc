// Stand-in for the game's online ratings server, which can't be had: it answers RatingScreen's binary
// POST protocol (register, choose avatar, send score, rankings, top players) from what it was sent,
// keeping the players in memory. Start: java -cp stubs/target/classes ratings.RatingsServer [port]
package ratings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RatingsServer {
    /** Version of the avatar sheet; a client that sends another one gets the sheet. */
    public static final int SHEET_VERSION = 1;
    /** Avatar sheet grid: frame 0 and the 20 frames (1..20) of the client's 5 by 4 avatar grid. */
    public static final int SHEET_COLS = 7, SHEET_ROWS = 3, SHEET_COUNT = 21, CELL = 24;

    /** A player as stored: the profile (action 11), avatar (40), progress, level and medal bits (20). */
    public static class Entry {
        public final int id;
        public final String name, code;
        public final short age;
        public final boolean male;
        public volatile int avatar, progress, level, medals;

        Entry(int id, String name, String code, short age, boolean male) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.age = age;
            this.male = male;
        }
    }

    /** Stored players by entry id, in registration order; read it under synchronized (server) while it runs. */
    public final Map<Integer, Entry> entries = new LinkedHashMap<Integer, Entry>();
    /** When both are set, every answer carries this notice (the client shows the text, the url is its link). */
    public volatile String noticeUrl, noticeText;
    private final HttpServer http;
    private final byte[] sheet;
    private int nextId = 1;

    private RatingsServer(int port) throws IOException {
        BufferedImage image = new BufferedImage(SHEET_COLS * CELL, SHEET_ROWS * CELL, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Placeholder art: each frame a plain square of its own shade (frame i: red i * 12), so the choice can be told apart.
        for (int i = 0; i < SHEET_COLS * SHEET_ROWS; i++) {
            g.setColor(new Color(i * 12, 160, 200));
            g.fillRect(i % SHEET_COLS * CELL, i / SHEET_COLS * CELL, CELL, CELL);
            g.setColor(Color.GRAY);
            g.drawRect(i % SHEET_COLS * CELL, i / SHEET_COLS * CELL, CELL - 1, CELL - 1);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        sheet = png.toByteArray();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/ratings", this::handle);
        http.start();
    }

    /** Starts the server on the port (0: any free one, see port()). */
    public static RatingsServer start(int port) throws IOException {
        return new RatingsServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RatingsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Ratings server stand-in at http://localhost:" + server.port() + "/ratings");
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            // The body: its length, the request, then a 0 byte that is ignored.
            DataInputStream body = new DataInputStream(exchange.getRequestBody());
            byte[] request = new byte[body.readInt()];
            body.readFully(request);
            answer = answer(new DataInputStream(new ByteArrayInputStream(request)));
        } catch (IOException | RuntimeException e) {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    /** Reads one request and returns the whole answer (result 0, length, body), or null when unreadable. */
    private synchronized byte[] answer(DataInputStream in) throws IOException {
        if (in.readInt() != 26) {
            return null;
        }
        int action = in.readInt();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Entry me;
        if (action == 11) {
            me = new Entry(nextId++, in.readUTF(), in.readUTF(), in.readShort(), in.readBoolean());
            entries.put(me.id, me);
            out.writeInt(10);
            out.writeInt(me.id);
        } else if (action == 20 || action == 40) {
            me = entries.get(in.readInt());
            int[] sent = new int[action == 20 ? 3 : 1];
            for (int i = 0; i < sent.length; i++) {
                sent[i] = in.readInt();
            }
            if (me == null) {
                out.writeInt(40); // unknown entry: the client forgets it and opens the profile form
            } else if (action == 20) {
                me.progress = sent[0];
                me.level = sent[1];
                me.medals = sent[2];
                out.writeInt(20);
            } else {
                me.avatar = sent[0];
                out.writeInt(0);
            }
        } else if (action >= 80 && action <= 85 || action == 90 || action == 91) {
            me = entries.get(in.readInt());
            int count = Math.max(0, Math.min(10, in.readInt()));
            List<Entry> sorted = new ArrayList<Entry>(entries.values());
            Collections.sort(sorted, (a, b) -> b.progress - a.progress);
            // Top players start at the first place; rankings at the window that holds the sender.
            int offset = 0;
            if (action < 90 && me != null) {
                offset = Math.max(0, Math.min(sorted.indexOf(me) - count / 2, sorted.size() - count));
            }
            List<Entry> rows = sorted.subList(offset, Math.min(sorted.size(), offset + count));
            out.writeInt(0);
            out.writeInt(offset);
            out.writeInt(rows.size());
            for (Entry e : rows) {
                out.writeInt(e.id);
                out.writeInt(e.avatar);
                out.writeUTF(e.name);
                out.writeInt(e.progress);
                out.writeInt(e.level);
                out.writeInt(e.medals);
            }
        } else {
            return null;
        }
        in.readInt(); // series_id
        in.readInt(); // avatars_id
        in.readInt(); // client version
        in.readUTF(); // game version
        int sheetVersion = in.readInt();
        out.writeBoolean(me != null);
        if (me != null) {
            out.writeInt(me.avatar);
        }
        out.writeBoolean(sheetVersion != SHEET_VERSION);
        if (sheetVersion != SHEET_VERSION) {
            out.writeInt(SHEET_VERSION);
            out.writeInt(SHEET_COLS);
            out.writeInt(SHEET_ROWS);
            out.writeInt(SHEET_COUNT);
            out.writeInt(sheet.length);
            out.write(sheet);
        }
        String url = noticeUrl, text = noticeText;
        out.writeBoolean(url != null && text != null);
        if (url != null && text != null) {
            out.writeUTF(url);
            out.writeUTF(text);
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        DataOutputStream framed = new DataOutputStream(whole);
        framed.writeInt(0);
        framed.writeInt(bytes.size());
        bytes.writeTo(framed);
        return whole.toByteArray();
    }
}
