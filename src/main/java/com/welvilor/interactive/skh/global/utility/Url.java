/*
 * Holds the web-service endpoints as static strings, each being DOMAIN followed by a method query
 * parameter that names the server operation. DOMAIN comes from the system property api.domain when
 * it is set, otherwise from a built-in default. Every endpoint is concatenated once, in
 * declaration order, when the class initializes. Each endpoint field keeps its own copy of the
 * concatenated text. Assigning DOMAIN later therefore leaves every endpoint pointing at the old
 * base. The property must be set before Url is first used.
 */
package com.welvilor.interactive.skh.global.utility;

public class Url {
    /**
     * The value is used as given; the query text is appended directly, so a base without a
     * trailing slash yields joined text.
     */
    public static String DOMAIN = System.getProperty("api.domain", "https://events-api.example/api/");

    //WEB SERVICES
    public static String LOGIN = DOMAIN + "?method=login";
    public static String FORGOT_PASSWORD = DOMAIN + "?method=forgotPassword";
    public static String CHANGE_PASSWORD = DOMAIN + "?method=changePassword";
    public static String REGISTER_USER = DOMAIN + "?method=registerUser";
    public static String LOGOUT = DOMAIN + "?method=logout";
    public static String GET_EVENT_TYPE = DOMAIN + "?method=getEventType";
    public static String GET_EVENT = DOMAIN + "?method=getEvents";
    public static String GET_AGENDA = DOMAIN + "?method=getAgenda";
    public static String GET_SPEAKERS = DOMAIN + "?method=getEventSpeakers";
    public static String GET_ATTENDEES = DOMAIN + "?method=getEventAttendees";
    public static String GET_GALLERY = DOMAIN + "?method=getEventGallery";
    public static String GET_USER_DETAILS = DOMAIN + "?method=getUserDetail";
    public static String GET_SOCIAL_FEEDS = DOMAIN + "?method=getSocialFeed";
    public static String INSERT_FEEDS = DOMAIN + "?method=insertFeeds";
    public static String INSERT_LIKES = DOMAIN + "?method=insertLikes";
    public static String INSERT_COMMENTS = DOMAIN + "?method=insertComment";
    public static String DELETE_FEEDS = DOMAIN + "?method=deleteFeeds";
    public static String GET_COMMENTS = DOMAIN + "?method=getCommentsByFeed";
    public static String UPDATE_USER_INFO = DOMAIN + "?method=updateUserInfo";
    /**
     * Field name and server method differ here and below; match endpoints by the method value, not
     * the field name.
     */
    public static String GET_FAQs = DOMAIN + "?method=getFaqByCategory";
    public static String GET_ENQUIRY_TYPE = DOMAIN + "?method=getEnquiryTypes";
    public static String INSERT_ENQUIRY = DOMAIN + "?method=insertEnquiry";
    /**
     * Reservation types for general listing; GET_DOCUMENT_TYPE asks a separate method for the
     * upload reservation types.
     */
    public static String GET_RESERVATION = DOMAIN + "?method=getReservationTypes";
    public static String GET_DOCUMENTS = DOMAIN + "?method=getDocumentsByTypes";
    public static String GET_VIDEO = DOMAIN + "?method=getVideos";
    public static String GET_GOOD_TO_KNOW = DOMAIN + "?method=getAdditionalInfo";
    public static String GET_PROFILE_QUESTION = DOMAIN + "?method=getProfileQuestions";
    /**
     * Sends answers to the questions fetched through GET_PROFILE_QUESTION.
     */
    public static String SEND_PROFILE_QUESTION = DOMAIN + "?method=insertProfileAnswers";
    public static String GET_CHAT_USER_LIST = DOMAIN + "?method=getConversations";
    public static String GET_CHAT_MESSAGE = DOMAIN + "?method=getMessages";
    public static String SEND_CHAT_MESSAGE = DOMAIN + "?method=insertMessage";
    /**
     * The QR-code send is recorded by the server as attendance.
     */
    public static String SEND_QR_CODE = DOMAIN + "?method=insertAttendance";
    public static String GET_NOTIFICATION = DOMAIN + "?method=notificationList";
    public static String GET_DOCUMENT_TYPE = DOMAIN + "?method=getUploadReservationTypes";
    /**
     * Uploads files against a type fetched through GET_DOCUMENT_TYPE.
     */
    public static String UPLOAD_DOCUMENT = DOMAIN + "?method=uploadFiles";
    public static String GET_POLL = DOMAIN + "?method=getPolls";
    /**
     * Saves answers to polls fetched through GET_POLL.
     */
    public static String SAVE_POLL = DOMAIN + "?method=savePolls";
}
