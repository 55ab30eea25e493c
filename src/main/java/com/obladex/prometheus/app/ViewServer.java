/*
 * Activities and popups register their root views in a shared map, and the focused view is tracked
 * beside it; every change and read goes through this object's lock. When get() first creates the
 * instance in developer mode, a daemon thread runs run(). That thread serves one client at a time:
 * it reads a single line, answers from the map and closes the socket. For DUMP, the view tree is
 * walked on the main thread while the server thread waits for the text.
 */
package com.obladex.prometheus.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.common.utils.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Debug view server: in developer mode it answers on 127.0.0.1:4939, one command per connection,
 * about the windows the app has open ("LIST", "GET_FOCUS", "DUMP <hash>"; answers end with
 * "DONE."). Outside developer mode it only keeps track of the windows.
 */
public class ViewServer implements Runnable {

    private static final String TAG = "ViewServer";
    /**
     * Fixed port. A second process binding it would fail in run and only log a warning.
     */
    private static final int PORT = 4939;

    /**
     * Created lazily by get(), which is synchronized, so at most one instance and one server
     * thread exist.
     */
    private static ViewServer sServer;

    /**
     * Insertion order is kept, so LIST prints windows in the order they were added. Values are
     * activity class names or "popup".
     */
    private final Map<View, String> mWindows = new LinkedHashMap<View, String>();
    private View mFocusedWindow;
    private View mPopup;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ViewServer get() {
        if (sServer == null) {
            sServer = new ViewServer();
            if (PrometheusBuild.isDeveloperMode()) {
                Thread thread = new Thread(sServer, TAG);
                // A daemon thread does not keep the process alive on its own.
                thread.setDaemon(true);
                thread.start();
            }
        }
        return sServer;
    }

    public synchronized void addWindow(Activity activity) {
        mWindows.put(activity.getWindow().getDecorView(), activity.getClass().getName());
    }

    public synchronized void removeWindow(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        mWindows.remove(decor);
        // Dropping the focus here keeps GET_FOCUS from naming a window that is no longer listed.
        if (mFocusedWindow == decor) {
            mFocusedWindow = null;
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        mFocusedWindow = activity.getWindow().getDecorView();
    }

    /**
     * The popup shown over the focused window, until removePopup.
     */
    public synchronized void addPopup(View view) {
        // Removing the old popup first keeps at most one popup entry in the map.
        removePopup();
        mPopup = view;
        mWindows.put(view, "popup");
    }

    public synchronized void removePopup() {
        if (mPopup != null) {
            mWindows.remove(mPopup);
            mPopup = null;
        }
    }

    @Override
    public void run() {
        try {
            // A backlog of 10 bound to the loopback address, so only connections from the device
            // itself are accepted.
            ServerSocket server = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"));
            // The loop ends only on interrupt or on an IOException from accept, which falls to the
            // outer catch and stops serving for good.
            while (!Thread.currentThread().isInterrupted()) {
                Socket client = server.accept();
                try {
                    // A failure for one client is logged and the socket is still closed, so the
                    // next connection is served. No "DONE." is sent in that case.
                    answer(client);
                } catch (Exception e) {
                    MLog.w(TAG, "Request failed: " + e);
                } finally {
                    client.close();
                }
            }
        } catch (IOException e) {
            MLog.w(TAG, "Cannot serve: " + e);
        }
    }

    private void answer(Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
        PrintWriter out = new PrintWriter(client.getOutputStream());
        // Only the first line is read. End of stream gives null, which becomes "" and is answered
        // as an unknown command.
        String command = in.readLine();
        command = command == null ? "" : command.trim();
        if (command.equals("LIST")) {
            // Holding the lock keeps other threads from changing the map during iteration.
            synchronized (this) {
                for (Map.Entry<View, String> window : mWindows.entrySet()) {
                    out.println(Integer.toHexString(System.identityHashCode(window.getKey())) + " " + window.getValue());
                }
            }
        } else if (command.equals("GET_FOCUS")) {
            synchronized (this) {
                // An open popup wins over the focused activity window.
                View focused = mPopup != null ? mPopup : mFocusedWindow;
                if (focused != null) {
                    out.println(Integer.toHexString(System.identityHashCode(focused)) + " " + mWindows.get(focused));
                }
            }
        } else if (command.startsWith("DUMP ")) {
            // "DUMP 1a2b" yields "1a2b". When no window matches, only "DONE." is sent.
            final View window = findWindow(command.substring(5).trim());
            if (window != null) {
                // Views are read on the main thread. get() has no timeout, so this thread waits as
                // long as the main thread takes to run the walk.
                out.print(onMainThread(new Callable<String>() {
                    @Override
                    public String call() {
                        StringBuilder dump = new StringBuilder();
                        dump(window, 0, dump);
                        return dump.toString();
                    }
                }));
            }
        } else {
            out.println("Unknown command " + command);
        }
        // Written after every command, known or not, unless answering threw first.
        out.println("DONE.");
        out.flush();
    }

    /**
     * Matches the hex identity hash printed by LIST. If two windows share a hash, the first in
     * insertion order wins.
     */
    private synchronized View findWindow(String hash) {
        for (View window : mWindows.keySet()) {
            if (Integer.toHexString(System.identityHashCode(window)).equals(hash)) {
                return window;
            }
        }
        return null;
    }

    private String onMainThread(Callable<String> work) throws Exception {
        FutureTask<String> task = new FutureTask<String>(work);
        // FutureTask is a Runnable, so the Handler can post it. get() rethrows a failure as
        // ExecutionException, which reaches run's catch.
        mMainHandler.post(task);
        return task.get();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++) {
            out.append(' ');
        }
        // One line per view, indented one space per depth, for example
        // "android.widget.TextView@3f2a id=none 10,20 300x40 hidden". Position is getLeft and
        // getTop, which are relative to the parent.
        out.append(view.getClass().getName()).append('@').append(Integer.toHexString(System.identityHashCode(view)))
                .append(" id=").append(view.getId() == View.NO_ID ? "none" : resourceName(view))
                .append(' ').append(view.getLeft()).append(',').append(view.getTop())
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight())
                .append(view.getVisibility() == View.VISIBLE ? "" : " hidden").append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first walk, with children in index order.
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String resourceName(View view) {
        try {
            // An id missing from the resources throws Resources.NotFoundException, a
            // RuntimeException, so the raw id is printed in hex instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }
}
