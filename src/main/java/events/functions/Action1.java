package events.functions;

/** A one-argument callback. */
public interface Action1<T> {
    void call(T t);
}
