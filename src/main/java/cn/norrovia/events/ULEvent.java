package cn.norrovia.events;

public class ULEvent {
    public final String type;
    public final Object data;
    boolean stopped;

    ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * The listeners after this one don't get the event
     */
    public void stopImmediatePropagation() {
        stopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
