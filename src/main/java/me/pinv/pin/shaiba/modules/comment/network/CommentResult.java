/*
 * Serializable payload pairing a comment id string with its comment object; toString prints both
 * fields.
 */
package me.pinv.pin.shaiba.modules.comment.network;

import java.io.Serializable;

import me.pinv.pin.network.main.Comment;

public class CommentResult implements Serializable {
    public String cid;
    public Comment comment;

    @Override
    public String toString() {
        return "CommentEntry{" +
                "cid='" + cid + '\'' +
                ", comment=" + comment +
                '}';
    }
}
