/*
 * Plain holder for one message. Every field is a String that is null until its setter runs, and no
 * method reads or checks another field.
 */
package elmevan.wjw.theboat.entity;

/**
 * A message-centre row; status "0" unread, "1" read.
 */
public class Message {
    private String msg_id;
    private String category;
    private String message;
    private String send_time;
    /**
     * Stored as text, so an unread check must compare against the String "0", not a number. Any
     * other value passes through unchanged.
     */
    private String status;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
