// Stands in for the events web API (Url.DOMAIN) that the app calls, which cannot be had here.
package eventsapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The 37 `?method=` calls of the app's Url.java, answered as reference/api.md describes them,
 * over the data of a {@link Store}. Success is {@code "errorType":"success"}, failure "Danger"
 * (insertMessage: "error"), always with HTTP 200; {@link Refused} carries the other statuses.
 */
class Api {

    /** Methods that need no token. */
    static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("login", "forgotPassword", "registerUser"));

    static final int FEED_PAGE_SIZE = 10;
    static final int ATTENDEE_PAGE_SIZE = 20;

    /** An answer other than 200: bad request, bad token, unknown method. */
    static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    /**
     * Runs one method. Every method but the public ones needs a known token, and a userId, when
     * sent, must be the token's user.
     */
    JsonElement call(String method, Map<String, String> p, String token) {
        JsonObject me = null;
        if (!PUBLIC.contains(method)) {
            me = store.userOfToken(token);
            if (me == null) {
                throw new Refused(401, "Session expired, please login again");
            }
            if (!arg(p, "userId").isEmpty() && !arg(p, "userId").equals(Store.str(me, "id"))) {
                throw new Refused(403, "Not allowed");
            }
        }
        switch (method) {
            case "login": return login(p);
            case "forgotPassword": return forgotPassword(p);
            case "changePassword": return changePassword(p, me);
            case "registerUser": return registerUser(p);
            case "logout": return logout(token);
            case "getEventType": return getEventType(me);
            case "getEvents": return getEvents(p, me);
            case "getAgenda": return eventList(p, "agenda");
            case "getEventSpeakers": return getEventSpeakers(p);
            case "getEventAttendees": return getEventAttendees(p);
            case "getEventGallery": return getEventGallery(p);
            case "getUserDetail": return getUserDetail(me);
            case "getSocialFeed": return getSocialFeed(p, me);
            case "insertFeeds": return insertFeeds(p, me);
            case "insertLikes": return insertLikes(p, me);
            case "insertComment": return insertComment(p, me);
            case "deleteFeeds": return deleteFeeds(p, me);
            case "getCommentsByFeed": return getCommentsByFeed(p);
            case "updateUserInfo": return updateUserInfo(p, me);
            case "getFaqByCategory": return eventList(p, "faq");
            case "getEnquiryTypes": return eventList(p, "enquiry_types");
            case "insertEnquiry": return insertEnquiry(p, me);
            case "getReservationTypes": return getReservationTypes(p, me);
            case "getDocumentsByTypes": return eventList(p, "documents");
            case "getVideos": return eventList(p, "videos");
            case "getAdditionalInfo": return eventList(p, "good_to_know");
            case "getProfileQuestions": return getProfileQuestions(p);
            case "insertProfileAnswers": return insertProfileAnswers(p, me);
            case "getConversations": return getConversations(p, me);
            case "getMessages": return getMessages(p, me);
            case "insertMessage": return insertMessage(p, me);
            case "insertAttendance": return insertAttendance(p, me);
            case "notificationList": return notificationList(p);
            case "getUploadReservationTypes": return eventList(p, "reservation_types");
            case "uploadFiles": return uploadFiles(p, me);
            case "getPolls": return getPolls(p, me);
            case "savePolls": return savePolls(p, me);
            default: throw new Refused(404, "Unknown method");
        }
    }

    // ---- helpers ----

    private static String arg(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value;
    }

    private static JsonObject result(String errorType, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorType", errorType);
        o.addProperty("msg", msg);
        return o;
    }

    private JsonObject event(Map<String, String> p) {
        return store.event(arg(p, "eventId"));
    }

    private static int id(JsonObject user) {
        return Store.num(user, "id");
    }

    /** A seed list of the event as it is (bare array; [] for an unknown event). */
    private JsonElement eventList(Map<String, String> p, String key) {
        JsonObject event = event(p);
        return event == null ? new JsonArray() : store.out(Store.list(event, key));
    }

    /** The 8 keys of a speaker or attendee row. */
    private JsonObject person(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(user));
        o.addProperty("first_name", Store.str(user, "first_name"));
        o.addProperty("last_name", Store.str(user, "last_name"));
        o.addProperty("profile_img", store.url(Store.str(user, "profile_img")));
        o.addProperty("email", Store.str(user, "email"));
        o.addProperty("biographical_info", Store.str(user, "biographical_info"));
        o.addProperty("company", Store.str(user, "company"));
        o.addProperty("designation", Store.str(user, "designation"));
        return o;
    }

    // ---- 1-6: account ----

    private JsonObject login(Map<String, String> p) {
        JsonObject user = store.userByEmail(arg(p, "email").trim());
        if (user == null || !Store.str(user, "password").equals(arg(p, "password"))) {
            return result("Danger", "Invalid email or password");
        }
        JsonObject answer = result("success", "Login successful");
        answer.add("data", loginData(user));
        return answer;
    }

    private JsonObject loginData(JsonObject user) {
        List<JsonObject> events = store.eventsOf(id(user));
        JsonObject data = new JsonObject();
        data.addProperty("authToken", store.newToken(user));
        data.addProperty("id", Store.str(user, "id"));
        data.addProperty("first_name", Store.str(user, "first_name"));
        data.addProperty("last_name", Store.str(user, "last_name"));
        data.addProperty("email", Store.str(user, "email"));
        data.addProperty("mobile", Store.str(user, "mobile"));
        data.addProperty("profile_img", store.url(Store.str(user, "profile_img")));
        data.addProperty("name", Store.name(user));
        data.addProperty("role", Store.str(user, "role"));
        data.addProperty("company", Store.str(user, "company"));
        data.addProperty("designation", Store.str(user, "designation"));
        data.addProperty("eventType", events.size() > 1 ? "multiple" : "single");
        data.addProperty("pid", events.isEmpty() ? "" : Store.str(events.get(0), "id"));
        return data;
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        JsonObject user = store.userByEmail(arg(p, "email").trim());
        if (user == null) {
            return result("Danger", "Email not registered");
        }
        String password = store.randomPassword();
        user.addProperty("password", password);
        // In place of the email the real server sends.
        System.out.println("mail to " + Store.str(user, "email") + ": your new password is " + password);
        return result("success", "A new password has been sent to your email");
    }

    private JsonObject changePassword(Map<String, String> p, JsonObject me) {
        String newPassword = arg(p, "newPassword");
        if (!Store.str(me, "password").equals(arg(p, "password"))) {
            return result("Danger", "Old password is incorrect");
        }
        if (newPassword.trim().isEmpty()) {
            return result("Danger", "Please enter all fields");
        }
        if (!newPassword.equals(arg(p, "confirmPassword"))) {
            return result("Danger", "New password and confirm password do not match");
        }
        me.addProperty("password", newPassword);
        return result("success", "Password changed successfully");
    }

    private JsonObject registerUser(Map<String, String> p) {
        String email = arg(p, "email").trim();
        if (arg(p, "first_name").trim().isEmpty() || email.isEmpty() || arg(p, "password").isEmpty()) {
            return result("Danger", "Please enter all required fields");
        }
        if (store.userByEmail(email) != null) {
            return result("Danger", "Email already registered");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", store.newId());
        user.addProperty("email", email);
        user.addProperty("password", arg(p, "password"));
        user.addProperty("first_name", arg(p, "first_name").trim());
        user.addProperty("last_name", arg(p, "last_name").trim());
        user.addProperty("mobile", arg(p, "mobile").trim());
        user.addProperty("company", arg(p, "company").trim());
        user.addProperty("designation", arg(p, "designation").trim());
        user.addProperty("biographical_info", "");
        user.addProperty("profile_img", "");
        user.addProperty("role", "attendee");
        store.users.add(user);
        JsonObject answer = result("success", "Registration successful");
        answer.add("data", loginData(user));
        return answer;
    }

    private JsonObject logout(String token) {
        store.tokens.remove(token);
        return result("success", "Logged out successfully");
    }

    private JsonObject getEventType(JsonObject me) {
        List<JsonObject> events = store.eventsOf(id(me));
        JsonObject o = new JsonObject();
        o.addProperty("eventType", events.size() > 1 ? "multiple" : "single");
        o.addProperty("pid", events.isEmpty() ? "" : Store.str(events.get(0), "id"));
        return o;
    }

    // ---- 7-12: events and people ----

    private JsonArray getEvents(Map<String, String> p, JsonObject me) {
        String eventId = arg(p, "eventId");
        JsonArray list = new JsonArray();
        for (JsonObject event : store.eventsOf(id(me))) {
            if (eventId.isEmpty() || eventId.equals(Store.str(event, "id"))) {
                list.add(eventJson(event, me));
            }
        }
        return list;
    }

    private JsonObject eventJson(JsonObject event, JsonObject me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(event, "id"));
        for (String key : new String[]{"title", "start_date", "end_date", "location"}) {
            o.addProperty(key, Store.str(event, key));
        }
        o.addProperty("img", store.url(Store.str(event, "img")));
        o.add("venue", event.get("venue").deepCopy());
        for (String key : new String[]{"email", "website", "phone"}) {
            o.addProperty(key, Store.str(event, key));
        }
        o.addProperty("background_image", store.url(Store.str(event, "background_image")));
        o.addProperty("ask_profile", answeredAll(event, me) ? "2" : "1");
        o.addProperty("chat_speakers", Store.str(event, "chat_speakers"));
        o.addProperty("chat_attendees", Store.str(event, "chat_attendees"));
        JsonArray slider = new JsonArray();
        for (JsonElement image : Store.list(event, "slider_images")) {
            slider.add(store.url(image.getAsString()));
        }
        o.add("slider_images", slider);

        JsonObject spoc = me.has("spoc") ? store.user(Store.str(me, "spoc")) : null;
        JsonObject spokePerson = new JsonObject();
        if (spoc != null && Store.registered(event, id(spoc))) {
            spokePerson.addProperty("id", id(spoc));
            spokePerson.addProperty("name", Store.name(spoc));
            spokePerson.addProperty("email", Store.str(spoc, "email"));
            spokePerson.addProperty("mobile", Store.str(spoc, "mobile"));
            spokePerson.addProperty("profile_img", store.url(Store.str(spoc, "profile_img")));
            spokePerson.addProperty("allow_chat", Store.str(event, "chat_speakers"));
            spokePerson.addProperty("userrole", "attendee");
        } else {
            spokePerson.addProperty("id", 0);
            spokePerson.addProperty("name", "");
            spokePerson.addProperty("email", "");
            spokePerson.addProperty("mobile", "");
            spokePerson.addProperty("profile_img", "");
            spokePerson.addProperty("allow_chat", "0");
            spokePerson.addProperty("userrole", "spoke_person");
        }
        o.add("spokePerson", spokePerson);
        return o;
    }

    private JsonArray getEventSpeakers(Map<String, String> p) {
        JsonArray list = new JsonArray();
        JsonObject event = event(p);
        if (event != null) {
            for (JsonObject user : store.usersOf(event, "speaker")) {
                list.add(person(user));
            }
        }
        return list;
    }

    private JsonObject getEventAttendees(Map<String, String> p) {
        JsonObject event = event(p);
        List<JsonObject> attendees = event == null ? new ArrayList<JsonObject>() : store.usersOf(event, "attendee");
        int page = page(p, "attendeePage");
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * ATTENDEE_PAGE_SIZE; i < Math.min(attendees.size(), page * ATTENDEE_PAGE_SIZE); i++) {
            list.add(person(attendees.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("attendeeList", list);
        o.addProperty("totalCount", attendees.size());
        return o;
    }

    private static int page(Map<String, String> p, String name) {
        String value = arg(p, name);
        if (value.isEmpty()) {
            return 1;
        }
        try {
            return Math.max(1, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            throw new Refused(400, "Bad page number");
        }
    }

    private JsonArray getEventGallery(Map<String, String> p) {
        JsonArray list = new JsonArray();
        JsonObject event = event(p);
        if (event != null) {
            for (JsonElement album : Store.list(event, "gallery")) {
                JsonObject o = store.out(album).getAsJsonObject();
                o.addProperty("count_images", o.getAsJsonArray("upload_images").size());
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject getUserDetail(JsonObject me) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "email", "mobile", "company", "designation",
                "biographical_info"}) {
            o.addProperty(key, Store.str(me, key));
        }
        o.addProperty("profile_img", store.url(Store.str(me, "profile_img")));
        return o;
    }

    // ---- 13-19: feeds, comments, profile ----

    private JsonArray getSocialFeed(Map<String, String> p, JsonObject me) {
        JsonArray list = new JsonArray();
        JsonObject event = event(p);
        if (event == null) {
            return list;
        }
        List<JsonObject> feeds = new ArrayList<>();
        for (JsonElement feed : Store.list(event, "feeds")) {
            feeds.add(feed.getAsJsonObject());
        }
        // newest first, stable
        Collections.sort(feeds, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byDate = Store.str(b, "date").compareTo(Store.str(a, "date"));
                return byDate != 0 ? byDate : Integer.compare(Store.num(b, "id"), Store.num(a, "id"));
            }
        });
        int page = page(p, "getPage");
        for (int i = (page - 1) * FEED_PAGE_SIZE; i < Math.min(feeds.size(), page * FEED_PAGE_SIZE); i++) {
            list.add(feedJson(feeds.get(i), me));
        }
        return list;
    }

    private JsonObject feedJson(JsonObject feed, JsonObject me) {
        JsonObject author = store.user(Store.str(feed, "user"));
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(feed, "id"));
        o.addProperty("title", Store.str(feed, "title"));
        o.addProperty("date", Store.str(feed, "date"));
        o.addProperty("img", store.url(Store.str(feed, "img")));
        o.addProperty("video", store.url(Store.str(feed, "video")));
        o.addProperty("likes_count", Store.list(feed, "likes").size());
        o.addProperty("comments_count", Store.list(feed, "comments").size());
        o.addProperty("hasLiked", Store.contains(Store.list(feed, "likes"), id(me)));
        o.addProperty("isMyPost", Store.num(feed, "user") == id(me));
        JsonObject userCreated = new JsonObject();
        userCreated.addProperty("id", Store.num(feed, "user"));
        userCreated.addProperty("name", Store.name(author));
        userCreated.addProperty("profileImg", store.url(Store.str(author, "profile_img")));
        userCreated.addProperty("profile_img", store.url(Store.str(author, "profile_img")));
        o.add("userCreated", userCreated);
        return o;
    }

    private JsonObject feedOf(JsonObject event, Map<String, String> p) {
        return event == null ? null : Store.find(Store.list(event, "feeds"), "id", arg(p, "feedId"));
    }

    private JsonObject insertFeeds(Map<String, String> p, JsonObject me) {
        JsonObject event = event(p);
        String title = arg(p, "title").trim();
        String image = arg(p, "image").trim();
        String video = arg(p, "video").trim();
        if (event == null) {
            return result("Danger", "Event not found");
        }
        if (title.isEmpty() && image.isEmpty() && video.isEmpty()) {
            return result("Danger", "Please write something or add a picture or a video");
        }
        int feedId = store.newId();
        String img = image.isEmpty() ? "" : store.saveUpload("feeds/" + feedId + ".jpg", image);
        String videoName = arg(p, "videoName");
        String extension = videoName.lastIndexOf('.') > 0 ? videoName.substring(videoName.lastIndexOf('.')) : ".mp4";
        String vid = video.isEmpty() ? "" : store.saveUpload("feeds/" + feedId + safeName(extension), video);
        if (img == null || vid == null) {
            return result("Danger", "The file could not be read");
        }
        JsonObject feed = new JsonObject();
        feed.addProperty("id", feedId);
        feed.addProperty("user", id(me));
        feed.addProperty("title", title);
        feed.addProperty("date", Store.now());
        feed.addProperty("img", img);
        feed.addProperty("video", vid);
        feed.add("likes", new JsonArray());
        feed.add("comments", new JsonArray());
        Store.list(event, "feeds").add(feed);
        JsonObject answer = result("success", "Feed posted successfully");
        answer.addProperty("feedId", feedId);
        return answer;
    }

    private JsonObject insertLikes(Map<String, String> p, JsonObject me) {
        JsonObject feed = feedOf(event(p), p);
        if (feed == null) {
            JsonObject answer = result("Danger", "Feed not found");
            answer.addProperty("likes_count", 0);
            return answer;
        }
        JsonArray likes = Store.list(feed, "likes");
        JsonObject answer;
        if (Store.contains(likes, id(me))) {
            Store.remove(likes, id(me));
            answer = result("success", "disliked");
        } else {
            likes.add(id(me));
            answer = result("success", "liked");
        }
        answer.addProperty("likes_count", likes.size());
        return answer;
    }

    private JsonObject insertComment(Map<String, String> p, JsonObject me) {
        JsonObject feed = feedOf(event(p), p);
        String comment = arg(p, "comment");
        if (feed == null) {
            return result("Danger", "Feed not found");
        }
        if (comment.trim().isEmpty()) {
            return result("Danger", "Please enter comment");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", store.newId());
        row.addProperty("user", id(me));
        row.addProperty("comment", comment);  // percent-encoded by the app: kept verbatim
        row.addProperty("commented_at", Store.now());
        Store.list(feed, "comments").add(row);
        JsonObject answer = result("success", "Comment posted successfully");
        answer.addProperty("commentId", Store.num(row, "id"));
        answer.addProperty("comment_count", Store.list(feed, "comments").size());
        return answer;
    }

    private JsonObject deleteFeeds(Map<String, String> p, JsonObject me) {
        for (JsonObject event : store.events) {
            JsonArray feeds = Store.list(event, "feeds");
            JsonObject feed = Store.find(feeds, "id", arg(p, "feedId"));
            if (feed != null) {
                if (Store.num(feed, "user") != id(me)) {
                    return result("Danger", "You can delete only your own feed");
                }
                feeds.remove(feed);
                store.files.remove(Store.str(feed, "img"));
                store.files.remove(Store.str(feed, "video"));
                return result("success", "Feed deleted successfully");
            }
        }
        return result("Danger", "Feed not found");
    }

    private JsonArray getCommentsByFeed(Map<String, String> p) {
        JsonArray list = new JsonArray();
        JsonObject feed = feedOf(event(p), p);
        if (feed == null) {
            return list;
        }
        for (JsonElement e : Store.list(feed, "comments")) {
            JsonObject comment = e.getAsJsonObject();
            JsonObject author = store.user(Store.str(comment, "user"));
            JsonObject o = new JsonObject();
            o.addProperty("commentId", Store.str(comment, "id"));
            o.addProperty("userId", Store.str(comment, "user"));
            o.addProperty("comment", Store.str(comment, "comment"));
            o.addProperty("commented_at", Store.str(comment, "commented_at"));
            JsonObject commentUser = new JsonObject();
            commentUser.addProperty("name", Store.name(author));
            commentUser.addProperty("profile_img", store.url(Store.str(author, "profile_img")));
            o.add("commentUser", commentUser);
            list.add(o);
        }
        return list;
    }

    private JsonObject updateUserInfo(Map<String, String> p, JsonObject me) {
        if (arg(p, "first_name").trim().isEmpty() || arg(p, "last_name").trim().isEmpty()
                || arg(p, "mobile").trim().isEmpty()) {
            return result("Danger", "Please enter all values.");
        }
        String image = arg(p, "image").trim();
        if (!image.isEmpty()) {
            // a new name each time, so that picture caches refresh
            String path = store.saveUpload("profile/user-" + id(me) + "-" + store.newId() + ".jpg", image);
            if (path == null) {
                return result("Danger", "The picture could not be read");
            }
            me.addProperty("profile_img", path);
        }
        for (String key : new String[]{"first_name", "last_name", "mobile", "company", "designation",
                "biographical_info"}) {
            me.addProperty(key, arg(p, key).trim());
        }
        JsonObject data = new JsonObject();
        data.addProperty("first_name", Store.str(me, "first_name"));
        data.addProperty("last_name", Store.str(me, "last_name"));
        data.addProperty("mobile", Store.str(me, "mobile"));
        data.addProperty("profile_img", store.url(Store.str(me, "profile_img")));
        data.addProperty("name", Store.name(me));
        data.addProperty("role", Store.str(me, "role"));
        data.addProperty("company", Store.str(me, "company"));
        data.addProperty("designation", Store.str(me, "designation"));
        JsonObject answer = result("success", "Profile updated successfully");
        answer.add("data", data);
        return answer;
    }

    // ---- 20-28: event information, enquiries, reservations, profile questions ----

    private JsonObject insertEnquiry(Map<String, String> p, JsonObject me) {
        JsonObject event = event(p);
        JsonObject type = event == null ? null
                : Store.find(Store.list(event, "enquiry_types"), "id", arg(p, "enquiryType"));
        String message = arg(p, "message").trim();
        if (type == null) {
            return result("Danger", "Please select an enquiry type");
        }
        if (message.isEmpty()) {
            return result("Danger", "Please enter your message");
        }
        JsonObject enquiry = new JsonObject();
        enquiry.addProperty("id", store.newId());
        enquiry.addProperty("user", id(me));
        enquiry.addProperty("type", Store.num(type, "id"));
        enquiry.addProperty("subject", arg(p, "subject").trim());
        enquiry.addProperty("message", message);
        enquiry.addProperty("created_at", Store.now());
        Store.list(event, "enquiries").add(enquiry);
        // In place of the organisers' inbox.
        System.out.println("enquiry from " + Store.str(me, "email") + " (" + Store.str(event, "title") + ", "
                + Store.str(type, "name") + "): " + message);
        return result("success", "Your enquiry has been submitted");
    }

    private JsonArray getReservationTypes(Map<String, String> p, JsonObject me) {
        JsonArray list = new JsonArray();
        JsonObject event = event(p);
        if (event == null) {
            return list;
        }
        for (JsonElement t : Store.list(event, "reservation_types")) {
            JsonObject type = t.getAsJsonObject();
            JsonArray details = new JsonArray();
            for (JsonElement r : Store.list(event, "reservations")) {
                JsonObject reservation = r.getAsJsonObject();
                if (Store.num(reservation, "user") != id(me) || Store.num(reservation, "type") != Store.num(type, "id")) {
                    continue;
                }
                JsonObject userDetails = new JsonObject();
                userDetails.addProperty("remarks", Store.str(reservation, "remarks"));
                String file = Store.str(reservation, "attachment");
                if (file.isEmpty()) {
                    userDetails.addProperty("attachment", false);
                } else {
                    JsonObject attachment = new JsonObject();
                    attachment.addProperty("url", store.url(file));
                    attachment.addProperty("filename", file.substring(file.lastIndexOf('/') + 1));
                    userDetails.add("attachment", attachment);
                }
                JsonObject detail = new JsonObject();
                detail.addProperty("id", Store.str(reservation, "id"));
                detail.addProperty("title", Store.str(reservation, "title"));
                detail.add("user_details", userDetails);
                details.add(detail);
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", Store.str(type, "name"));
            o.add("reservationDetails", details);
            list.add(o);
        }
        return list;
    }

    private JsonArray getProfileQuestions(Map<String, String> p) {
        JsonObject event = event(p);
        List<JsonObject> questions = new ArrayList<>();
        if (event != null) {
            for (JsonElement q : Store.list(event, "questions")) {
                questions.add(store.out(q).getAsJsonObject());
            }
        }
        Collections.sort(questions, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(Store.num(a, "sort_order"), Store.num(b, "sort_order"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject q : questions) {
            list.add(q);
        }
        return list;
    }

    private JsonObject insertProfileAnswers(Map<String, String> p, JsonObject me) {
        JsonObject event = event(p);
        if (event == null) {
            return result("Danger", "Event not found");
        }
        JsonObject answers = new JsonObject();
        for (JsonElement q : Store.list(event, "questions")) {
            JsonObject question = q.getAsJsonObject();
            String key = "question_" + Store.str(question, "id");
            String value = arg(p, key).trim();
            if (value.isEmpty()) {
                return result("Danger", "Please answer all the questions");
            }
            String type = Store.str(question, "option_type");
            if (type.equals("Dropdown") && Store.find(Store.list(question, "options"), "optionId", value) == null) {
                return result("Danger", "Please choose one of the answers offered");
            }
            // d/M/yyyy, month counted from 1
            if (type.equals("DatePicker") && !value.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
                return result("Danger", "Please select a date");
            }
            answers.addProperty(key, value);
        }
        if (!event.has("answers")) {
            event.add("answers", new JsonObject());
        }
        event.getAsJsonObject("answers").add(Store.str(me, "id"), answers);
        return result("success", "Thank you, your answers have been saved");
    }

    private static boolean answeredAll(JsonObject event, JsonObject me) {
        JsonObject all = event.getAsJsonObject("answers");
        JsonObject mine = all == null ? null : all.getAsJsonObject(Store.str(me, "id"));
        for (JsonElement q : Store.list(event, "questions")) {
            if (mine == null || !mine.has("question_" + Store.str(q.getAsJsonObject(), "id"))) {
                return false;
            }
        }
        return true;
    }

    // ---- 29-31: chat ----

    private JsonArray getConversations(Map<String, String> p, JsonObject me) {
        JsonObject event = event(p);
        // friend id -> [last message, unread count]
        Map<Integer, JsonObject> last = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new LinkedHashMap<>();
        if (event != null) {
            for (JsonElement m : Store.list(event, "messages")) {
                JsonObject message = m.getAsJsonObject();
                int sender = Store.num(message, "sender");
                int receiver = Store.num(message, "receiver");
                if (sender != id(me) && receiver != id(me)) {
                    continue;
                }
                int friend = sender == id(me) ? receiver : sender;
                last.put(friend, message);
                int count = unread.containsKey(friend) ? unread.get(friend) : 0;
                if (receiver == id(me) && !message.get("read").getAsBoolean()) {
                    count++;
                }
                unread.put(friend, count);
            }
        }
        List<Integer> friends = new ArrayList<>(last.keySet());
        final Map<Integer, JsonObject> lastMessage = last;
        Collections.sort(friends, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                JsonObject ma = lastMessage.get(a);
                JsonObject mb = lastMessage.get(b);
                int byTime = Store.str(mb, "created_at").compareTo(Store.str(ma, "created_at"));
                return byTime != 0 ? byTime : Integer.compare(Store.num(mb, "ID"), Store.num(ma, "ID"));
            }
        });
        JsonArray list = new JsonArray();
        for (Integer friend : friends) {
            JsonObject user = store.user(String.valueOf(friend));
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(friend));
            o.addProperty("name", Store.name(user));
            o.addProperty("profile_img", store.url(Store.str(user, "profile_img")));
            o.addProperty("last_message", Store.str(last.get(friend), "msg"));
            o.addProperty("last_interacted_time", Store.str(last.get(friend), "created_at"));
            o.addProperty("unread_count", unread.get(friend));
            list.add(o);
        }
        return list;
    }

    private JsonArray getMessages(Map<String, String> p, JsonObject me) {
        JsonArray list = new JsonArray();
        JsonObject event = event(p);
        String friend = arg(p, "friendId");
        String mine = Store.str(me, "id");
        if (event == null) {
            return list;
        }
        for (JsonElement m : Store.list(event, "messages")) {
            JsonObject message = m.getAsJsonObject();
            String sender = Store.str(message, "sender");
            String receiver = Store.str(message, "receiver");
            if ((sender.equals(mine) && receiver.equals(friend)) || (sender.equals(friend) && receiver.equals(mine))) {
                if (receiver.equals(mine)) {
                    message.addProperty("read", true);
                }
                JsonObject o = new JsonObject();
                o.addProperty("ID", Store.str(message, "ID"));
                o.addProperty("sender", sender);
                o.addProperty("receiver", receiver);
                o.addProperty("msg", Store.str(message, "msg"));
                o.addProperty("created_at", Store.str(message, "created_at"));
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject insertMessage(Map<String, String> p, JsonObject me) {
        JsonObject event = event(p);
        JsonObject friend = store.user(arg(p, "friendId"));
        String msg = arg(p, "msg");
        if (msg.trim().isEmpty()) {
            return result("error", "Please enter message");
        }
        if (friend == null || !Store.registered(event, id(me)) || !Store.registered(event, id(friend))) {
            return result("error", "This person is not part of the event");
        }
        if (!Store.str(event, "chat_speakers").equals("1")) {
            return result("error", "Chat is disabled");
        }
        if (!Store.str(event, "chat_attendees").equals("1") && Store.str(me, "role").equals("attendee")
                && Store.str(friend, "role").equals("attendee")) {
            return result("error", "Chat between attendees is disabled");
        }
        JsonObject message = new JsonObject();
        message.addProperty("ID", store.newId());
        message.addProperty("sender", id(me));
        message.addProperty("receiver", id(friend));
        message.addProperty("msg", msg);  // percent-encoded by the app: kept verbatim
        message.addProperty("created_at", Store.now());
        message.addProperty("read", false);
        Store.list(event, "messages").add(message);
        return result("success", "Message sent");
    }

    // ---- 32-33: attendance, notifications ----

    private JsonObject insertAttendance(Map<String, String> p, JsonObject me) {
        JsonObject event = store.event(arg(p, "event_id"));
        if (!Store.registered(event, id(me))) {
            return result("Danger", "You are not registered for this event");
        }
        JsonObject code = null;
        for (JsonElement c : Store.list(event, "qr_codes")) {
            JsonObject candidate = c.getAsJsonObject();
            if (Store.str(candidate, "name").equalsIgnoreCase(arg(p, "identifier"))
                    && Store.str(candidate, "agenda_id").equals(arg(p, "agenda_id"))
                    && Store.str(candidate, "meta_id").equals(arg(p, "meta_id"))
                    && Store.str(candidate, "type").equals(arg(p, "type"))) {
                code = candidate;
            }
        }
        if (code == null) {
            return result("Danger", "This QR code is not valid for this event");
        }
        JsonArray attendance = Store.list(event, "attendance");
        for (JsonElement a : attendance) {
            JsonObject row = a.getAsJsonObject();
            if (Store.num(row, "user") == id(me) && Store.num(row, "code") == Store.num(code, "id")) {
                return result("Danger", "Attendance already marked");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("user", id(me));
        row.addProperty("code", Store.num(code, "id"));
        row.addProperty("systemTime", arg(p, "systemTime"));
        row.addProperty("serverTime", Store.now());
        attendance.add(row);
        return result("success", "Attendance marked successfully");
    }

    private JsonArray notificationList(Map<String, String> p) {
        JsonObject event = event(p);
        List<JsonObject> due = new ArrayList<>();
        String now = Store.now();
        if (event != null) {
            for (JsonElement n : Store.list(event, "notifications")) {
                if (Store.str(n.getAsJsonObject(), "schedule_on").compareTo(now) <= 0) {
                    due.add(n.getAsJsonObject());
                }
            }
        }
        Collections.sort(due, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.str(b, "schedule_on").compareTo(Store.str(a, "schedule_on"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject n : due) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"notification_text", "schedule_on", "redirect_page", "event_id"}) {
                o.addProperty(key, Store.str(n, key));
            }
            list.add(o);
        }
        return list;
    }

    // ---- 35: uploads ----

    private JsonObject uploadFiles(Map<String, String> p, JsonObject me) {
        JsonObject event = event(p);
        JsonObject type = event == null ? null
                : Store.find(Store.list(event, "reservation_types"), "id", arg(p, "typeId"));
        String file = arg(p, "file").trim();
        String filename = safeName(arg(p, "filename").trim());
        if (type == null) {
            return result("Danger", "Please select a document type");
        }
        if (file.isEmpty() || filename.isEmpty()) {
            return result("Danger", "Please choose a file");
        }
        int id = store.newId();
        String path = store.saveUpload("reservations/" + id + "/" + filename, file);
        if (path == null) {
            return result("Danger", "The file could not be read");
        }
        JsonObject reservation = new JsonObject();
        reservation.addProperty("id", id);
        reservation.addProperty("type", Store.num(type, "id"));
        reservation.addProperty("user", id(me));
        reservation.addProperty("title", arg(p, "title").trim().isEmpty() ? filename : arg(p, "title").trim());
        reservation.addProperty("remarks", arg(p, "remarks").trim());
        reservation.addProperty("attachment", path);
        Store.list(event, "reservations").add(reservation);
        return result("success", "Document uploaded successfully");
    }

    /** The last path segment of a file name, with characters unsafe in a URL replaced. */
    private static String safeName(String name) {
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // ---- 36-37: polls ----

    private JsonArray getPolls(Map<String, String> p, JsonObject me) {
        JsonArray list = new JsonArray();
        JsonObject event = event(p);
        if (event != null) {
            for (JsonElement poll : Store.list(event, "polls")) {
                list.add(pollJson(poll.getAsJsonObject(), me));
            }
        }
        return list;
    }

    private static boolean voted(JsonObject poll, JsonObject me) {
        for (JsonElement option : Store.list(poll, "options")) {
            if (Store.contains(Store.list(option.getAsJsonObject(), "votes"), id(me))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject pollJson(JsonObject poll, JsonObject me) {
        int total = 0;
        for (JsonElement option : Store.list(poll, "options")) {
            total += Store.list(option.getAsJsonObject(), "votes").size();
        }
        JsonArray options = new JsonArray();
        for (JsonElement e : Store.list(poll, "options")) {
            JsonObject option = e.getAsJsonObject();
            int votes = Store.list(option, "votes").size();
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.num(option, "id"));
            o.addProperty("option", Store.str(option, "option"));
            o.addProperty("image", store.url(Store.str(option, "image")));
            o.addProperty("number_of_votes", String.valueOf(votes));
            o.addProperty("percentage_of_votes", String.valueOf(total == 0 ? 0 : Math.round(votes * 100.0 / total)));
            options.add(o);
        }
        boolean voted = voted(poll, me);
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(poll, "id"));
        o.addProperty("title", Store.str(poll, "title"));
        o.addProperty("content", Store.str(poll, "content"));
        o.addProperty("participants", String.valueOf(total));
        o.addProperty("valid_till", Store.str(poll, "valid_till"));
        o.addProperty("polled", voted ? "1" : "0");
        o.addProperty("pollStatus", voted ? "polled" : "not polled");
        o.add("options", options);
        return o;
    }

    /** The poll as getPolls shows it, with errorType and msg first. */
    private JsonObject pollResult(String errorType, String msg, JsonObject poll, JsonObject me) {
        JsonObject answer = result(errorType, msg);
        for (Map.Entry<String, JsonElement> entry : pollJson(poll, me).entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        return answer;
    }

    private JsonObject savePolls(Map<String, String> p, JsonObject me) {
        JsonObject event = event(p);
        JsonObject poll = event == null ? null : Store.find(Store.list(event, "polls"), "id", arg(p, "poll_id"));
        if (poll == null) {
            return result("Danger", "Poll not found");
        }
        if (voted(poll, me)) {
            JsonObject answer = pollResult("success", "You have already voted", poll, me);
            answer.addProperty("pollStatus", "already polled");
            return answer;
        }
        if (Store.str(poll, "valid_till").compareTo(Store.now()) < 0) {
            return pollResult("Danger", "This poll is closed", poll, me);
        }
        JsonObject option = Store.find(Store.list(poll, "options"), "id", arg(p, "option_id"));
        if (option == null) {
            return pollResult("Danger", "Please select an option", poll, me);
        }
        Store.list(option, "votes").add(id(me));
        return pollResult("success", "Thank you for voting", poll, me);
    }
}
