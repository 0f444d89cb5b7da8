package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends: invite code, search by nick, contacts,
 * add / accept / delete friend, friend list endpoints of the backend replacement. A request is a
 * row of table requests {fromId, toId, introduce, state 0 open / 1 accepted}; both sides see it
 * in their new-friends list (notifies category 2). The friends timeline is list.json (BrowseApi).
 */
final class FriendsApi {

    static void register(Backend b) {
        Store s = b.store;
        // Requests friendship with each of friendId "a,b"; a request the other side already sent
        // is accepted instead.
        b.route("/ypw/friend/addFriend.json", req -> {
            JsonObject me = s.caller(req);
            String myId = Shapes.id(me);
            List<JsonObject> targets = new ArrayList<>();
            for (String id : Shapes.need(req, "friendId", "请选择好友").split(",")) {
                JsonObject friend = s.userById(id.trim());
                if (friend != null && !id.trim().equals(myId)) {
                    targets.add(friend);
                }
            }
            if (targets.isEmpty()) {
                throw Shapes.need(req, "friendId", "").equals(myId)
                        ? new Backend.Fail("4000007", "不能添加自己为好友") : new Backend.Fail("1001", "用户不存在");
            }
            String introduce = req.get("introduce", "我是" + Shapes.text(me, "nick"));
            for (JsonObject friend : targets) {
                String friendId = Shapes.id(friend);
                if (CoreApi.isFriend(s, myId, friendId) || Shapes.pendingRequest(s, myId, friendId) != null) {
                    continue;
                }
                if (Shapes.pendingRequest(s, friendId, myId) != null) {
                    accept(s, me, friend);
                    continue;
                }
                JsonObject request = Shapes.pair("fromId", myId, "toId", friendId);
                request.addProperty("introduce", introduce);
                request.addProperty("state", 0);
                request.addProperty("createTime", s.now());
                s.table("requests").add(request);
                Shapes.notifyUser(s, "2", "4", friendId, myId, null, introduce, Shapes.text(me, "nick") + "请求添加你为好友");
                Shapes.notifyUser(s, "2", "6", myId, friendId, null, introduce, "等待" + Shapes.text(friend, "nick") + "验证");
            }
            JsonObject data = new JsonObject();
            data.add("friendList", Shapes.userInfos(s, targets, me));
            return data;
        });
        b.route("/ypw/friend/accept.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject friend = s.userById(Shapes.need(req, "friendId", "好友不存在"));
            if (friend == null) {
                throw new Backend.Fail("1001", "用户不存在");
            }
            if (!CoreApi.isFriend(s, Shapes.id(me), Shapes.id(friend))) {
                if (Shapes.pendingRequest(s, Shapes.id(friend), Shapes.id(me)) == null) {
                    throw new Backend.Fail("4000001", "没有该好友请求");
                }
                accept(s, me, friend);
            }
            JsonObject data = new JsonObject();
            data.add("user", Shapes.userInfo(s, friend, me));
            return data;
        });
        b.route("/ypw/friend/deleteFriend.json", req -> {
            JsonObject me = Shapes.me(s, req);
            String friendId = Shapes.need(req, "friendId", "好友不存在");
            if (!CoreApi.isFriend(s, Shapes.id(me), friendId)) {
                throw new Backend.Fail("4000002", "你们还不是好友");
            }
            for (JsonObject row : new ArrayList<>(s.table("friends"))) {
                String a = Store.str(row, "userId");
                String c = Store.str(row, "friendId");
                if (a.equals(Shapes.id(me)) && c.equals(friendId) || a.equals(friendId) && c.equals(Shapes.id(me))) {
                    s.table("friends").remove(row);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("friendCount", s.filter("friends", "userId", Shapes.id(me)).size());
            return data;
        });
        b.route("/ypw/friend/list.json", req -> {
            JsonObject me = Shapes.me(s, req);
            JsonObject data = new JsonObject();
            data.add("friendList", Shapes.userInfos(s, Shapes.friendsOf(s, Shapes.id(me)), me));
            return data;
        });
        // Users among the caller's uploaded contacts (type 1 acquaintances, type 2 the phones
        // that need no SMS invitation: both the same set).
        b.route("/ypw/friend/contactFriends.json", req -> {
            JsonObject me = Shapes.me(s, req);
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject c : s.filter("contacts", "userId", Shapes.id(me))) {
                JsonObject u = s.userByPhone(Store.str(c, "phone"));
                if (u != null && u != me) {
                    users.add(u);
                }
            }
            JsonObject data = new JsonObject();
            data.add("friendList", Shapes.userInfos(s, users, me));
            return data;
        });
        // An invite code makes its owner the caller's friend and offers the owner's friends.
        b.route("/ypw/friend/getFriendsByInviteCode.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject inviter = s.find("users", "inviteCode", Shapes.param(req, "inviteCode"));
            if (inviter == null) {
                throw new Backend.Fail("4000006", "邀请码无效");
            }
            if (inviter == me) {
                throw new Backend.Fail("4000007", "不能添加自己为好友");
            }
            accept(s, me, inviter);
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject f : Shapes.friendsOf(s, Shapes.id(inviter))) {
                if (f != me && !CoreApi.isFriend(s, Shapes.id(me), Shapes.id(f))) {
                    others.add(f);
                }
            }
            JsonObject data = new JsonObject();
            data.add("inviter", Shapes.userInfo(s, inviter, me));
            data.add("friendList", Shapes.userInfos(s, others, me));
            data.addProperty("tips", "你和" + Shapes.text(inviter, "nick") + "已经成为好友"
                    + (others.isEmpty() ? "" : "，TA的好友你可能也认识"));
            return data;
        });
        b.route("/ypw/user/getUserByNick.json", req -> {
            JsonObject me = Shapes.viewer(s, req);
            String nick = Shapes.need(req, "nick", "请输入昵称").toLowerCase();
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : s.table("users")) {
                if (u != me && Shapes.text(u, "nick").toLowerCase().contains(nick)) {
                    users.add(u);
                }
            }
            JsonObject data = new JsonObject();
            data.add("userList", Shapes.userInfos(s, users, me));
            return data;
        });
    }

    /**
     * Makes two users friends: closes the requests between them, turns both new-friends rows to
     * "added" (5) and tells the requester (category 1, type 8).
     */
    static void accept(Store s, JsonObject me, JsonObject friend) {
        String myId = Shapes.id(me);
        String friendId = Shapes.id(friend);
        Shapes.befriend(s, myId, friendId);
        for (JsonObject r : s.table("requests")) {
            String from = Store.str(r, "fromId");
            String to = Store.str(r, "toId");
            if (from.equals(friendId) && to.equals(myId) || from.equals(myId) && to.equals(friendId)) {
                r.addProperty("state", 1);
            }
        }
        boolean asked = false;
        for (JsonObject n : s.filter("notifies", "category", "2")) {
            String to = Store.str(n, "toUserId");
            String other = Store.str(n, "userId");
            if (to.equals(myId) && other.equals(friendId) || to.equals(friendId) && other.equals(myId)) {
                asked |= to.equals(friendId) && "6".equals(Store.str(n, "type"));
                n.addProperty("type", "5");
                n.addProperty("updateTime", s.now());
            }
        }
        if (asked) {
            Shapes.notifyUser(s, "1", "8", friendId, myId, null, "", Shapes.text(me, "nick") + "接受了你的好友请求");
        }
    }

    private FriendsApi() {
    }
}
