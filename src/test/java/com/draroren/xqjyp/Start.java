package com.draroren.xqjyp;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubmonitor.MonitorCenter;
import stubserver.StubServer;

/**
 * Starts the app as a phone would, with Robolectric as its host and the stand-in back end
 * (stubs/stubserver) as the HTTP proxy for every placeholder host, and the stand-in monitor center
 * (stubs/stubmonitor; its port is printed, for CM_LoginActivity's server fields):
 * mvn -q test -Dtest=Start -Dsurefire.rerunFailingTestsCount=0 -Dsteps="type username 13800000001; click btn_login; shot"
 * Steps, split by ';' (the README's table says more): click ID|TEXT · type ID TEXT · item LIST_ID N ·
 * hold LIST_ID N | hold ID|TEXT · twice ID|TEXT · page PAGER_ID N · wheel N VALUE · answer ok|cancel · code ID ·
 * push message|notification TEXT [key=value ...] · network off|on · fragment CLASS · back · wait SECONDS ·
 * start ACTIVITY_CLASS [key=value ...] · shot. The phone's gallery holds three photos (red, blue, green). After each step it prints the screen, its texts
 * (dialogs and toasts included) and a screenshot's path.
 * Not matched by surefire's default includes, so a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MonitorCenter center = new MonitorCenter();
        System.out.println("monitor center: 127.0.0.1 port " + center.start());
        try (StubServer server = StubServer.start()) {
            Driver d = new Driver();
            Driver.speakerAndMicrophone();
            d.photo("red.jpg", android.graphics.Color.RED);
            d.photo("blue.jpg", android.graphics.Color.BLUE);
            d.photo("green.jpg", android.graphics.Color.GREEN);
            d.launch();
            d.settle(3500);
            int n = 0;
            show(d, "start", n++);
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                run(d, server, step);
                show(d, step, n++);
            }
        } finally {
            center.stop();
        }
    }

    private static void run(Driver d, StubServer server, String step) throws Exception {
        String[] w = step.split("\\s+", 3);
        switch (w[0]) {
            case "click": d.click(step.substring(6).trim()); break;
            case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
            case "item": d.item(w[1], Integer.parseInt(w[2])); break;
            case "hold":
                if (w.length == 3 && w[2].matches("\\d+")) d.hold(w[1], Integer.parseInt(w[2]));
                else d.hold(step.substring(5).trim());
                break;
            case "page": d.page(w[1], Integer.parseInt(w[2])); break;
            case "wheel": d.wheel(Integer.parseInt(w[1]), w[2]); break;
            case "answer": d.answer(w[1].equals("ok")); break;
            case "code": d.type(w[1], cn.smssdk.SMSSDK.lastCode()); break;
            case "network": d.network(w[1].equals("on"), server); break;
            case "fragment": d.fragment(w[1]); break;
            case "push": {
                String[] parts = step.split("\\s+");
                org.json.JSONObject extras = new org.json.JSONObject();
                for (int i = 3; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    extras.put(kv[0], kv[1]);
                }
                d.push(parts[1].equals("notification"), parts[2], extras.toString());
                break;
            }
            case "twice": d.doubleTap(step.substring(6).trim()); break;
            case "back": d.back(); break;
            case "wait": d.settle((long) (Double.parseDouble(w[1]) * 1000)); break;
            case "shot": break;
            case "start": {
                String[] parts = step.split("\\s+");
                String cls = parts[1].contains(".") ? parts[1] : findClass(parts[1]);
                Intent intent = new Intent().setClassName(d.app(), cls);
                for (int i = 2; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    intent.putExtra(kv[0], kv[1]);
                }
                d.start(intent);
                break;
            }
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** A short activity name: the manifest's activity whose class has that simple name. */
    private static String findClass(String simple) throws Exception {
        android.content.pm.PackageInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.draroren.xqjyp", android.content.pm.PackageManager.GET_ACTIVITIES);
        for (android.content.pm.ActivityInfo a : info.activities) {
            if (a.name.endsWith("." + simple)) return a.name;
        }
        throw new IllegalArgumentException("no activity " + simple);
    }

    private static void show(Driver d, String step, int n) throws Exception {
        Activity screen = d.screen();
        System.out.println("== [" + step + "] " + (screen == null ? "(no activity)" : screen.getClass().getSimpleName()) + " ==");
        if (screen == null) return;
        for (String t : d.texts()) System.out.println("  " + t);
        System.out.println("  screenshot: " + d.shot(String.format("%02d-%s", n, screen.getClass().getSimpleName())).getAbsolutePath());
    }
}
