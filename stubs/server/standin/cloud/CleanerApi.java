// Part of the stand-in cloud (see StandInCloud): the cleaner API under /cleaner/{identifier}/v1/,
// with a plain stand-in of each linked cleaner's state (the cleaner is a device, not rebuilt).
// Commands change that state as a user would expect and every read reports it; a firmware version
// and a battery level come with it. Test hooks: malfunction(), disconnect(), state() and schedule().
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CleanerApi implements HttpHandler {

    static final List<String> DAYS = Arrays.asList("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday");
    static final List<String> PROGRAMS = Arrays.asList("auto", "deepClean", "edge", "max", "random", "silent", "spot");
    static final List<String> DIRECTIONS = Arrays.asList("forward", "backward", "left", "right", "stop");
    static final List<String> SOUNDS = Arrays.asList("beeps", "english", "off");
    /** Activity sent -> the status the cleaner takes up. */
    static final Map<String, String> ACTIVITIES = new HashMap<>();

    static {
        ACTIVITIES.put("startCleaning", "Working");
        ACTIVITIES.put("charge", "Docking");
        ACTIVITIES.put("suspend", "Standby");
    }

    /** A stand-in cleaner's state, kept in its Appliance.state. */
    static class Cleaner {
        String status = "Standby";
        int battery = 80;
        String program = "auto";
        String sound = "beeps";
        List<String> faults = new ArrayList<>();
        String uvLight = "off";
        String version = "1.0.0";
        String timezone = "UTC";
        boolean disconnected;
        /** The way it drives by hand: a direction's command sets it, "stop" when it stands. */
        String direction = "stop";
        final Map<String, Map<String, Object>> schedule = new LinkedHashMap<>();
        final Map<String, Object> timer = new LinkedHashMap<>();

        Cleaner() {
            for (String day : DAYS) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("day", day);
                item.put("startTime", "09:00");
                item.put("active", false);
                schedule.put(day, item);
            }
            timer.put("active", false);
            timer.put("delayMinutes", 0);
            timer.put("executesAt", null);
        }

        Map<String, Object> model() {
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("status", disconnected ? "Disconnected" : status);
            model.put("battery", battery);
            model.put("program", program);
            model.put("sound", sound);
            model.put("faults", faults);
            model.put("uvLight", uvLight);
            return model;
        }
    }

    private final StandInCloud cloud;

    CleanerApi(StandInCloud cloud) {
        this.cloud = cloud;
    }

    static Cleaner cleaner(StandInCloud.Appliance appliance) {
        synchronized (appliance) {
            if (appliance.state == null) {
                appliance.state = new Cleaner();
            }
            return (Cleaner) appliance.state;
        }
    }

    /** Test hook: the cleaner stops in Malfunction with the given faults (FaultTypeEnum names). */
    public static void malfunction(StandInCloud.Appliance appliance, String... faults) {
        Cleaner cleaner = cleaner(appliance);
        synchronized (cleaner) {
            cleaner.status = "Malfunction";
            cleaner.faults = new ArrayList<>(Arrays.asList(faults));
        }
    }

    /**
     * Test hook: the cloud loses the cleaner. Its status reads as Disconnected and every other
     * call answers 504, as the cloud cannot reach it.
     */
    public static void disconnect(StandInCloud.Appliance appliance) {
        Cleaner cleaner = cleaner(appliance);
        synchronized (cleaner) {
            cleaner.disconnected = true;
        }
    }

    /** Test hook: the cleaner's state as its status reports it, with the way it is driving. */
    public static Map<String, Object> state(StandInCloud.Appliance appliance) {
        Cleaner cleaner = cleaner(appliance);
        synchronized (cleaner) {
            Map<String, Object> state = cleaner.model();
            state.put("direction", cleaner.direction);
            return state;
        }
    }

    /** Test hook: the cleaner cleans on the day (a DAYS name) from the start time ("HH:mm"). */
    public static void schedule(StandInCloud.Appliance appliance, String day, String startTime) {
        Cleaner cleaner = cleaner(appliance);
        synchronized (cleaner) {
            cleaner.schedule.get(day).put("startTime", startTime);
            cleaner.schedule.get(day).put("active", true);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInCloud.Appliance appliance = cloud.bearerAppliance(exchange);
        String prefix = appliance == null ? null : "/cleaner/" + appliance.identifier + "/v1/";
        String path = exchange.getRequestURI().getPath();
        // A token issued for another cleaner is as wrong as none.
        if (prefix == null || !path.startsWith(prefix)) {
            fail(exchange, 401);
            return;
        }
        String resource = path.substring(prefix.length());
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonNode body;
        try {
            body = post ? StandInCloud.JSON.readTree(StandInCloud.body(exchange)) : null;
        } catch (IOException e) {
            fail(exchange, 400);
            return;
        }
        Cleaner cleaner = cleaner(appliance);
        int status = 200;
        Object answer;
        synchronized (cleaner) {
            if (cleaner.disconnected && !(resource.equals("status") && !post)) {
                status = 504;
                answer = null;
            } else if (resource.equals("status") && !post) {
                answer = cleaner.model();
            } else if (resource.equals("control") && post) {
                status = control(cleaner, body);
                answer = cleaner.model();
            } else if (resource.equals("configure") && post) {
                status = setSound(cleaner, body);
                answer = cleaner.model();
            } else if (resource.equals("schedule") && !post) {
                answer = cleaner.schedule.values();
            } else if (resource.startsWith("schedule/") && post) {
                answer = cleaner.schedule.get(resource.substring("schedule/".length()));
                status = answer == null ? 404 : setDay((Map<String, Object>) answer, body);
            } else if (resource.equals("timer")) {
                status = post ? setTimer(cleaner, body) : 200;
                answer = cleaner.timer;
            } else if (resource.equals("settings")) {
                status = post ? setTimeZone(cleaner, body) : 200;
                answer = Collections.singletonMap("timezone", cleaner.timezone);
            } else if (resource.equals("version") && !post) {
                answer = Collections.singletonMap("version", cleaner.version);
            } else {
                status = 404;
                answer = null;
            }
            // Sent while the state is held, so the reply is one consistent picture of it.
            if (status == 200) {
                StandInCloud.send(exchange, status, answer);
            } else {
                fail(exchange, status);
            }
        }
    }

    /**
     * Errors carry a small body: the JVM's HttpURLConnection gives Volley no error stream for an
     * empty one, and Volley then fails without the status code.
     */
    private static void fail(HttpExchange exchange, int status) throws IOException {
        StandInCloud.send(exchange, status, Collections.singletonMap("status", status));
    }

    /**
     * A program starts that program; an activity sets the status it leads to; a direction (manual
     * drive, always sent with suspend) drives the cleaner that way while it stands by. A cleaner
     * in Malfunction takes no commands.
     */
    private static int control(Cleaner cleaner, JsonNode body) {
        String program = body.path("program").asText(null);
        String activity = body.path("activity").asText(null);
        String direction = body.path("direction").asText(null);
        if ((program != null && !PROGRAMS.contains(program)) || (activity != null && !ACTIVITIES.containsKey(activity))
                || (direction != null && !DIRECTIONS.contains(direction)) || (program == null && activity == null)) {
            return 400;
        }
        if (cleaner.status.equals("Malfunction")) {
            return 409;
        }
        if (program != null) {
            cleaner.program = program;
        }
        if (activity != null) {
            cleaner.status = ACTIVITIES.get(activity);
        }
        if (direction != null) {
            cleaner.direction = direction;
        }
        return 200;
    }

    private static int setSound(Cleaner cleaner, JsonNode body) {
        String sound = body.path("sound").asText();
        if (!SOUNDS.contains(sound)) {
            return 400;
        }
        cleaner.sound = sound;
        return 200;
    }

    private static int setDay(Map<String, Object> item, JsonNode body) {
        String startTime = body.path("startTime").asText();
        try {
            LocalTime.parse(startTime);
        } catch (RuntimeException e) {
            return 400;
        }
        item.put("startTime", startTime);
        item.put("active", body.path("active").asBoolean());
        return 200;
    }

    /** An active timer executes its delay from now, in the cleaner's time zone. */
    private static int setTimer(Cleaner cleaner, JsonNode body) {
        boolean active = body.path("active").asBoolean();
        int delay = active ? body.path("delayMinutes").asInt(-1) : 0;
        if (delay < 0) {
            return 400;
        }
        cleaner.timer.put("active", active);
        cleaner.timer.put("delayMinutes", delay);
        cleaner.timer.put("executesAt", active ? ZonedDateTime.now(ZoneId.of(cleaner.timezone)).plusMinutes(delay)
                .truncatedTo(ChronoUnit.SECONDS).toOffsetDateTime().toString() : null);
        return 200;
    }

    private static int setTimeZone(Cleaner cleaner, JsonNode body) {
        String timezone = body.path("timezone").asText();
        try {
            ZoneId.of(timezone);
        } catch (RuntimeException e) {
            return 400;
        }
        cleaner.timezone = timezone;
        return 200;
    }
}
