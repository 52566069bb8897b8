package app.ui.listeners;

// PostJsonTask 의 서버 응답 본문
public final class ResponseHolder {
    /**
     * This is null until something assigns it, so readers must allow for null.
     */
    public String result;
}
