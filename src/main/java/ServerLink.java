import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a request to the score server, as FriendInviter posts an invite, and reads the reply as a
 * table.
 */
public final class ServerLink implements Runnable {
    public char separator;
    public int firstRow;
    public int rowCount;
    public String url;
    public int timeout;

    public HttpConnection connection;
    public String request;
    public String reply;
    public String errorMessage;
    /** The thread of the current post; one that has been given up on writes nothing back. */
    public Thread worker;

    /**
     * Keeps the settings for the posts that follow.
     * @param separator  splits each reply line into the fields of a row
     * @param firstRow  index of the first reply line that becomes a row; the lines before it are skipped
     * @param rowCount  most rows kept from the reply
     * @param url  where requests are posted
     * @param timeout  seconds to wait for the reply before the post ends with an error
     */
    public final void configure(char separator, int firstRow, int rowCount, String url, int timeout) {
        this.separator = separator;
        this.firstRow = firstRow;
        this.rowCount = rowCount;
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Posts request and waits for the reply, at most timeout seconds.
     * @return the reply's lines from firstRow, at most rowCount of them, each split at separator
     * @throws IOException with the error text when the post fails or no reply comes in time
     */
    public final synchronized String[][] post(String request) throws IOException {
        this.request = request;
        reply = null;
        errorMessage = null;
        worker = new Thread(this);
        worker.start();
        long end = System.currentTimeMillis() + timeout * 1000L;
        long left = timeout * 1000L;
        while (reply == null && errorMessage == null && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {}
            left = end - System.currentTimeMillis();
        }
        if (reply == null && errorMessage == null) {
            worker = null;
            errorMessage = "No reply from the server. Please try again.";
            try {
                connection.close();
            } catch (Exception e) {}
        }
        if (errorMessage != null) {
            throw new IOException(errorMessage);
        }
        return readTable(reply);
    }

    public final void run() {
        String text = null;
        String error = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.openOutputStream();
            out.write(request.getBytes());
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                error = "Server error " + connection.getResponseCode() + ". Please try again.";
            } else {
                InputStream in = connection.openInputStream();
                StringBuffer contents = new StringBuffer();
                for (int c = in.read(); c != -1; c = in.read()) {
                    contents.append((char) c);
                }
                in.close();
                text = contents.toString();
            }
            connection.close();
        } catch (Exception e) {
            error = "Connection error. Please try again";
        }
        synchronized (this) {
            if (Thread.currentThread() == worker) {
                reply = text;
                errorMessage = error;
                notify();
            }
        }
    }

    private String[][] readTable(String text) {
        Vector rows = new Vector();
        int line = 0;
        int start = 0;
        while (start < text.length() && rows.size() < rowCount) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            if (line >= firstRow) {
                rows.addElement(splitRow(text.substring(start, end)));
            }
            line++;
            start = end + 1;
        }
        String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    private String[] splitRow(String line) {
        Vector fields = new Vector();
        int start = 0;
        for (int i = 0; i <= line.length(); i++) {
            if (i == line.length() || line.charAt(i) == separator) {
                fields.addElement(line.substring(start, i).trim());
                start = i + 1;
            }
        }
        String[] row = new String[fields.size()];
        fields.copyInto(row);
        return row;
    }
}
