package com.branerio.imui.help;

import android.content.Context;

import com.branerio.imlib.TIMMsgBuilder;
import com.branerio.imlib.TIMViewFactory;
import com.branerio.imlib.audio.TIMAudioRecorder;
import com.branerio.imui.interfaces.IMsgBuildPolicy;
import com.branerio.imui.interfaces.IMsgSender;
import com.branerio.imui.interfaces.ImImageDisplayer;
import com.tencent.imsdk.TIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** What the chat views use: the message builder, image loader, the sender of each screen and the own profile. */
public final class IMHelp {
    private static IMsgBuildPolicy<TIMMessage> msgBuildPolicy = new TIMMsgBuilder();
    private static TIMAudioRecorder audioRecorder;
    private static ImImageDisplayer imageDisplayer;
    private static final List<TIMViewFactory> viewFactories = new ArrayList<>();
    private static final Map<Context, IMsgSender> senders = new WeakHashMap<>();
    private static String identifier = "";
    private static String nick_name = "";
    private static String faceUrl = "";

    private IMHelp() {
    }

    public static void init(Context context, TIMAudioRecorder recorder, TIMMsgBuilder builder, ImImageDisplayer displayer) {
        audioRecorder = recorder;
        msgBuildPolicy = builder;
        imageDisplayer = displayer;
    }

    public static void addImViewFactory(TIMViewFactory factory) {
        viewFactories.add(factory);
    }

    public static IMsgBuildPolicy<TIMMessage> getMsgBuildPolicy() {
        return msgBuildPolicy;
    }

    /** The sender the chat screen of context sends through. */
    public static void registerMsgSender(Context context, IMsgSender sender) {
        senders.put(context, sender);
    }

    public static IMsgSender getMsgSender(Context context) {
        return senders.get(context);
    }

    public static ImImageDisplayer getImageDisplayer() {
        return imageDisplayer;
    }

    public static void setIdentifier(String identifier) {
        IMHelp.identifier = identifier;
    }

    public static void setNick_name(String nick_name) {
        IMHelp.nick_name = nick_name;
    }

    public static void setFaceUrl(String faceUrl) {
        IMHelp.faceUrl = faceUrl;
    }

    public static String getIdentifier() {
        return identifier;
    }
}
