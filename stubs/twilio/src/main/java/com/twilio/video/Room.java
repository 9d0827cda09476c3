// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One connection to a named room. Rooms live in this process: the connections to the same name
 * see each other as participants. Every event reaches the listeners later, on the main looper, in
 * the order it happened.
 */
public final class Room {

    private static final Map<String, List<Room>> CONNECTED = new HashMap<>();

    private final String name;
    private final Listener listener;
    private final Participant localParticipant;
    private boolean left;

    Room(ConnectOptions options, Listener listener) {
        this.name = options.roomName;
        this.listener = listener;
        this.localParticipant = new Participant(options.audioTracks, options.videoTracks);
        post(() -> {
            // A connection that left before it was made never connects.
            if (left) {
                return;
            }
            List<Room> others = new ArrayList<>(connectionsTo(name));
            connectionsTo(name).add(this);
            listener.onConnected(this);
            for (Room other : others) {
                other.listener.onParticipantConnected(other, localParticipant);
            }
        });
    }

    private static List<Room> connectionsTo(String name) {
        List<Room> rooms = CONNECTED.get(name);
        if (rooms == null) {
            rooms = new ArrayList<>();
            CONNECTED.put(name, rooms);
        }
        return rooms;
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /**
     * The other connections to this room, in the order they joined.
     */
    public List<Participant> getParticipants() {
        List<Participant> participants = new ArrayList<>();
        for (Room other : connectionsTo(name)) {
            if (other != this) {
                participants.add(other.localParticipant);
            }
        }
        return participants;
    }

    /**
     * One report: the local tracks' counts and those of the tracks received from the others.
     */
    public void getStats(StatsListener statsListener) {
        StatsReport report = new StatsReport();
        localParticipant.addLocalStats(report);
        for (Participant participant : getParticipants()) {
            participant.addRemoteStats(report);
        }
        post(() -> statsListener.onStats(Collections.singletonList(report)));
    }

    /**
     * Leaving ends the room for this connection and tells the others that it left. A second call
     * does nothing.
     */
    public void disconnect() {
        left = true;
        post(() -> {
            if (connectionsTo(name).remove(this)) {
                listener.onDisconnected(this, null);
                for (Room other : connectionsTo(name)) {
                    other.listener.onParticipantDisconnected(other, localParticipant);
                }
            }
        });
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException e);

        void onDisconnected(Room room, TwilioException e);

        void onParticipantConnected(Room room, Participant participant);

        void onParticipantDisconnected(Room room, Participant participant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }
}
