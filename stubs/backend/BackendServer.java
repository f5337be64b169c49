// A stand-in for the identification backend (a loopback HTTP server), because the real backend
// isn't served. It answers the endpoints of the SDK's APIService / APIServiceOptional, the app's
// Networking.APIService and the face-authentication / liveness calls, keeps state per session
// and token, and computes every answer from what was set up and sent.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: {@code BackendServer server = new BackendServer(); String url = server.start(0);
 * Session s = server.createSession(); ... server.stop();}. start() also sets the system property
 * {@value #URL_PROPERTY} to the base URL, which the networking code reads in place of the fixed
 * hosts.
 */
public final class BackendServer {
    /** System property naming the backend's base URL (with a trailing slash). */
    public static final String URL_PROPERTY = "gallaza.backend.url";

    /** A face-authentication token and the person it belongs to. */
    public static final class FaceAuth {
        public final String token;
        final String type;
        final String method;
        final List<String> detectionTypes;
        final String clientId;
        int attemptsLeft = 3;
        byte[] referencePhoto;
        boolean cancelled;
        final List<Object> reports = new ArrayList<>();
        Map<String, Object> deviceInfo;

        FaceAuth(String token, String type, String method, List<String> detectionTypes, String clientId) {
            this.token = token;
            this.type = type;
            this.method = method;
            this.detectionTypes = detectionTypes;
            this.clientId = clientId;
        }
    }

    private static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final IadBundle iad = new IadBundle();
    private final Map<String, Session> byToken = new HashMap<>();
    private final Map<String, Session> byCode = new HashMap<>();
    private final Map<String, Session> byScanRef = new HashMap<>();
    private final Map<String, FaceAuth> faceAuths = new HashMap<>();
    private final Map<String, String> livenessTokens = new HashMap<>();
    private final Map<String, String> enrolledFaces = new HashMap<>();
    private final Map<String, byte[]> templates = new HashMap<>();
    private final Map<String, byte[]> stored = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    // ---- Life cycle ----

    /** Starts on 127.0.0.1 (port 0: any free port), sets {@value #URL_PROPERTY}, returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    public void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(URL_PROPERTY))) System.clearProperty(URL_PROPERTY);
        server = null;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Runs it alone: {@code java backend.BackendServer [port]}; prints the URL and one session. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        String url = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Session s = backend.createSession();
        System.out.println(URL_PROPERTY + "=" + url + " code=" + s.code + " authToken=" + s.authToken);
    }

    // ---- Test data ----

    /** A new session with a fresh scanRef, auth token and the app's eight-digit code. */
    public Session createSession() {
        synchronized (lock) {
            String code;
            do code = String.format("%08d", random.nextInt(100_000_000)); while (byCode.containsKey(code));
            Session s = new Session(lock, id(), id(), code);
            byToken.put(s.authToken, s);
            byCode.put(s.code, s);
            byScanRef.put(s.scanRef, s);
            return s;
        }
    }

    public Session session(String authToken) {
        synchronized (lock) { return byToken.get(authToken); }
    }

    /**
     * A face-authentication token. type: "ENROLLMENT" or "AUTHENTICATION"; method:
     * "ACTIVE_LIVENESS" or "FACE_MATCHING"; tokens of one clientId share the enrolled face.
     */
    public FaceAuth createFaceAuth(String type, String method, String clientId, String... detectionTypes) {
        synchronized (lock) {
            FaceAuth fa = new FaceAuth(id(), type, method, Arrays.asList(detectionTypes), clientId);
            faceAuths.put(fa.token, fa);
            return fa;
        }
    }

    /** The photo that face matching compares against for this token. */
    public void referencePhoto(FaceAuth faceAuth, byte[] photo) {
        synchronized (lock) { faceAuth.referencePhoto = photo; }
    }

    public boolean faceAuthCancelled(FaceAuth faceAuth) {
        synchronized (lock) { return faceAuth.cancelled; }
    }

    /** Ends the manual review of the session's last processing: "APPROVED", "FAILED" or "SUSPECTED". */
    public void review(String authToken, String verdict) {
        synchronized (lock) {
            Session s = byToken.get(authToken);
            if (s == null || s.rounds.isEmpty()) throw new IllegalStateException("nothing to review");
            Session.Round r = s.rounds.get(s.rounds.size() - 1);
            r.manualVerdict = verdict;
            r.manualAt = System.currentTimeMillis();
        }
    }

    /** A smart-engine template file for an ISO3 country. */
    public void template(String iso3, byte[] file) {
        synchronized (lock) { templates.put(iso3.toUpperCase(), file); }
    }

    /** Decrypts an IadEncryptor TransferMessage; throws when it isn't one made with the app's key asset. */
    public byte[] decryptBundle(byte[] transferMessage) throws GeneralSecurityException {
        return iad.decrypt(transferMessage);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] raw = ex.getRequestBody().readAllBytes();
            Object parsed = Json.parse(new String(raw, StandardCharsets.UTF_8));
            @SuppressWarnings("unchecked")
            Map<String, Object> body = parsed instanceof Map ? (Map<String, Object>) parsed : new HashMap<>();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            synchronized (lock) {
                reply = route(ex.getRequestMethod(), path, body, raw, query, ex.getRequestHeaders());
            }
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, Object> body, byte[] raw,
                        Map<String, String> query, Headers headers) {
        if (path.equals("token/string")) return tokenFromCode(body);
        // The licence server refuses: it holds no liveness licence for any caller, so the answer
        // carries none (no expiry date, key or app id).
        if (path.equals("liveliness/license/mobile")) return ok(Json.obj());
        if (path.startsWith("files/garretec/")) {
            byte[] file = templates.get(path.split("/")[2]);
            return file == null ? error(404, "no such file") : new Reply(200, file, "application/octet-stream");
        }
        if (path.equals("storage/s3")) return storeMultipart(raw, headers);
        if (path.startsWith("facial-authentication/") || path.equals("liveliness/device-info")
                || path.startsWith("liveliness/authenticate/")) {
            FaceAuth fa = faceAuths.get(token(body, query, headers));
            Session s = fa == null ? session(body, query, headers) : null;
            if (fa == null && s == null) return error(401, "unknown token");
            return fa != null ? faceAuthentication(path, fa, body) : sessionDeviceInfo(path, s, body);
        }
        if (path.startsWith("liveliness/")) return liveness(path, body, query, headers);

        Session s = session(body, query, headers);
        if (path.startsWith("identification/identifications/")) {
            String scanRef = URLDecoder.decode(path.split("/")[2], StandardCharsets.UTF_8);
            Session owner = byScanRef.get(scanRef);
            if (s == null || owner != s) return error(s == null ? 401 : 404, "no such identification");
            if (method.equals("PUT")) {
                s.questionnaireAnswers = body.get("questionnaireAnswers");
                return ok(Json.obj());
            }
            return ok(Json.obj("questionnaire", s.questionnaire));
        }
        if (s == null) return error(401, "unknown token");
        long now = System.currentTimeMillis();
        switch (path) {
            case "token/start-session":
                s.started = true;
                return ok(Json.obj("scanRef", s.scanRef));
            case "partner/info":
                return ok(partnerInfo(s));
            case "identification/list/country": {
                List<Object> list = new ArrayList<>();
                for (String c : s.countries) list.add(Json.obj("code", c));
                return ok(list);
            }
            case "document/list-v3":
                return ok(s.documentTypes);
            case "document/get-v2":
                return ok(documentData(s, now));
            case "identification/set/country": {
                String country = str(body, "country", "issuingCountry", "countryCode", "code");
                if (country == null || !s.countries.contains(country.toUpperCase())) return error(400, "country not offered");
                s.country = country.toUpperCase();
                return ok(Json.obj());
            }
            case "document/set": {
                String type = str(body, "documentType", "type", "document", "documentTypeName");
                if (type == null || type.isEmpty()) return error(400, "document type missing");
                s.documentType = type;
                return ok(Json.obj());
            }
            case "identification/set/platform":
                s.platform = str(body, "platform", "deviceType", "type");
                return ok(body);
            case "identification/set-sdk-versions":
                s.sdkVersions = body;
                return ok(Json.obj());
            case "identification/submit-privacy-policy":
                if (!Boolean.TRUE.equals(body.get("privacyPolicySubmitted"))) return error(400, "policy not agreed");
                s.privacyPolicyLocale = str(body, "privacyPolicyLocale");
                return ok(Json.obj());
            case "identification/cancel":
                s.cancelled = true;
                return ok(Json.obj());
            case "identification/error":
                s.errorReports.add(body);
                return ok(Json.obj());
            case "identification/start-process":
                return startProcess(s, now);
            case "identification/get/result":
                return ok(result(s, now));
            case "identification/get/redirect-url":
                return ok(redirect(s, now));
            case "storage/store/upload-v2":
            case "storage/store/stream-v2":
            case "storage/store/pdf-v2":
                return storeUpload(s, path.endsWith("pdf-v2"), body, now);
            case "storage/store/videozip-v2": {
                byte[] zip = decode(str(body, "videoZip", "zip", "data"));
                if (!ImageCheck.isZip(zip)) return error(400, "not a zip file");
                s.extraUploads.add(Json.obj("step", str(body, "step", "key"), "size", zip.length));
                return ok(Json.obj());
            }
            case "storage/url/upload-v2":
            case "storage/url/stream-v2":
            case "storage/url/videozip": {
                String key = s.authToken + "/" + str(body, "step", "key", "type") + "/" + stored.size();
                return ok(Json.obj("url", baseUrl + "storage/s3", "fields", Json.obj("key", key)));
            }
            case "nfc/init":
                return ok(nfcInit(s, now));
            case "nfc/process":
                s.nfcData = body;
                s.nfcFailedStatus = null;
                return ok(Json.obj());
            case "nfc/failed":
                s.nfcFailedStatus = str(body, "status");
                return ok(Json.obj());
            default:
                if (path.startsWith("garretec/template-mobile/")) {
                    String iso3 = path.split("/")[2].toUpperCase();
                    boolean exists = templates.containsKey(iso3);
                    return ok(Json.obj("exists", exists, "url", exists ? baseUrl + "files/garretec/" + iso3 + "/V20" : null));
                }
                if (path.startsWith("identification/")) return miralia(path.substring(15), s, body);
                return error(404, "no such endpoint: " + path);
        }
    }

    // ---- Session start, settings and the app's code ----

    private Reply tokenFromCode(Map<String, Object> body) {
        String code = str(body, "digitString", "code");
        Session s = code == null ? null : byCode.get(code.trim());
        return ok(Json.obj("exists", s != null, "tokenString", s == null ? null : s.authToken));
    }

    private Map<String, Object> partnerInfo(Session s) {
        Map<String, Object> info = new LinkedHashMap<>(s.partnerInfo);
        Map<String, Object> personalisation = new LinkedHashMap<>(s.personalisation);
        personalisation.put("privacyPolicyViews", s.privacyPolicies.isEmpty() ? null : s.privacyPolicies);
        info.put("personalisation", personalisation);
        info.put("scanRef", s.scanRef);
        info.putIfAbsent("isQuestionnaireRequired", s.questionnaire != null);
        return info;
    }

    // ---- Uploads and document analysis ----

    private static final String NO_DOCUMENT = "We could not find document in a given photo.";

    private static String fault(String step, Session.Upload u) {
        if (u == null) return "The " + step + " step was not uploaded.";
        switch (u.verdict) {
            case NOT_AN_IMAGE: return u.kind.equals("pdf") ? "The file is not a PDF document." : "The file is not a readable image.";
            case BLANK: return step.equals("FACE") ? "We could not find a face in a given photo." : NO_DOCUMENT;
            case TOO_SMALL: return "The photo is too small, take it closer.";
            default: return null;
        }
    }

    private Reply storeUpload(Session s, boolean pdf, Map<String, Object> body, long now) {
        String step = str(body, "step", "documentStep", "type");
        if (step == null) return error(400, "step missing");
        byte[] bytes = decode(pdf ? str(body, "pdf", "file", "data") : imageField(body));
        ImageCheck.Verdict verdict = pdf ? (ImageCheck.isPdf(bytes) ? ImageCheck.Verdict.OK : ImageCheck.Verdict.NOT_AN_IMAGE)
                : ImageCheck.photo(bytes);
        Session.Upload u = new Session.Upload(step, bytes, pdf ? "pdf" : "photo", verdict, id(), now);
        s.uploads.put(step, u);
        // A photo that is only small may be kept when the user chose to go on with it.
        boolean skip = Boolean.TRUE.equals(body.get("skipAnalysis"))
                || "skip".equalsIgnoreCase(String.valueOf(body.get("skipAnalysis")));
        boolean success = verdict == ImageCheck.Verdict.OK || (skip && verdict == ImageCheck.Verdict.TOO_SMALL);
        String fault = success ? null : fault(step, u);
        return ok(Json.obj("success", success, "canContinue", success || verdict == ImageCheck.Verdict.TOO_SMALL,
                "errorMessage", fault == null ? null : Json.obj("en", fault), "isImageUploaded", bytes != null));
    }

    /** The base64 image of a StreamPost: a known field name, else its longest string. */
    private static String imageField(Map<String, Object> body) {
        String named = str(body, "image", "photo", "base64Image", "imageBase64", "file", "data", "content");
        if (named != null) return named;
        String longest = null;
        for (Object v : body.values()) {
            if (v instanceof String && (longest == null || ((String) v).length() > longest.length())) longest = (String) v;
        }
        return longest;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> documentData(Session s, long now) {
        Session.Upload front = s.uploads.get("FRONT");
        Session.Upload back = s.uploads.get("BACK");
        boolean recognised = front == null || front.verdict == ImageCheck.Verdict.OK;
        String type = s.recognisedType != null ? s.recognisedType : s.documentType;
        Map<String, Object> config = recognised ? s.typeConfig(type) : null;
        Session.Upload latest = null;
        for (Session.Upload u : s.uploads.values()) if (s.analysing(u, now)) latest = u;
        return Json.obj(
                "documentType", config == null ? null : config.get("type"),
                "nfcSupported", config != null && Boolean.TRUE.equals(config.get("nfcSupported")),
                "identificationSteps", config == null ? new ArrayList<>() : config.get("steps"),
                "additionalSteps", config == null ? null : (Map<String, Object>) config.get("additionalSteps"),
                "processingId", latest == null ? "" : latest.id,
                "frontProcessingId", s.analysing(front, now) ? front.id : "",
                "backProcessingId", s.analysing(back, now) ? back.id : "");
    }

    private Reply storeMultipart(byte[] raw, Headers headers) {
        String type = headers.getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return error(400, "not a multipart form");
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        byte[] key = parts.get("key");
        byte[] file = parts.get("file");
        if (key == null || file == null) return error(400, "key or file missing");
        stored.put(new String(key, StandardCharsets.UTF_8), file);
        return new Reply(204, new byte[0], "text/plain");
    }

    // ---- Processing and results ----

    private Reply startProcess(Session s, long now) {
        if (s.rounds.size() >= s.attempts) return error(400, "no attempts left");
        if (!s.rounds.isEmpty() && !finished(s, s.rounds.get(s.rounds.size() - 1), now)) return error(409, "already processing");
        s.rounds.add(new Session.Round(now, evaluate(s)));
        return ok(Json.obj("skipWaitingForResults", false));
    }

    /** The automatic outcome from the uploads, the chip data, the liveness check and the provider login. */
    private static Map<String, Object> evaluate(Session s) {
        List<String> steps = s.requiredSteps();
        List<Object> retake = new ArrayList<>();
        String error = null;
        for (String step : steps) {
            String fault;
            switch (step) {
                case "NFC":
                    continue;
                case "LIVENESS":
                    fault = s.enrolledFaceScan == null ? "The liveness check was not passed." : null;
                    break;
                case "MIRALIA":
                    fault = providerDone(s) ? null : "The provider login did not succeed.";
                    break;
                default:
                    Session.Upload u = s.uploads.get(step);
                    boolean byLiveness = step.equals("FACE") && s.flag("zoomLiveliness") && s.enrolledFaceScan != null;
                    fault = byLiveness || (u != null && u.verdict == ImageCheck.Verdict.TOO_SMALL) ? null : fault(step, u);
            }
            if (fault != null) {
                retake.add(step);
                if (error == null) error = fault;
            }
        }
        boolean nfcNeeded = steps.contains("NFC");
        boolean nfcFailed = nfcNeeded && s.nfcFailedStatus != null;
        boolean nfcMissing = nfcNeeded && s.nfcData == null;
        boolean chipMismatch = s.nfcData != null && s.documentNumber != null && !dg1Holds(s.nfcData, s.documentNumber);
        if (nfcMissing && error == null) error = "The document chip could not be read.";
        boolean denied = !retake.isEmpty() || (nfcMissing && !s.flag("nfcOptional"));
        String status = denied ? "DENIED" : chipMismatch ? "SUSPECTED" : s.autoVerdict;
        Session.Upload front = s.uploads.get("FRONT");
        int attemptsLeft = Math.max(0, s.attempts - s.rounds.size() - 1);
        return Json.obj(
                "identificationStatus", status,
                "autoIdentificationStatus", status.equals("APPROVED") ? "APPROVED" : "FAILED",
                "autoSuspected", status.equals("SUSPECTED"),
                "retakeSteps", Json.obj("steps", retake),
                "errorMessage", status.equals("APPROVED") || error == null ? null : Json.obj("en", error),
                "nfcFailed", nfcFailed,
                "nfcRetry", nfcMissing && !nfcFailed && attemptsLeft > 0,
                "mrzFound", front != null && front.verdict != ImageCheck.Verdict.BLANK && front.verdict != ImageCheck.Verdict.NOT_AN_IMAGE,
                "miraliaStatus", s.providerId == null ? null : providerDone(s) ? "SUCCESS" : "USER_ERROR",
                "attemptsLeft", attemptsLeft);
    }

    /** Whether the chip's DG1 (base64, MRZ inside) carries the document number. */
    private static boolean dg1Holds(Map<String, Object> nfc, String documentNumber) {
        byte[] dg1 = decode(str(nfc, "DG1"));
        return dg1 != null && new String(dg1, StandardCharsets.ISO_8859_1).contains(documentNumber);
    }

    private static boolean finished(Session s, Session.Round r, long now) {
        return now >= r.startedAt + s.processingMillis;
    }

    private Map<String, Object> result(Session s, long now) {
        Session.Round r = s.rounds.isEmpty() ? null : s.rounds.get(s.rounds.size() - 1);
        Map<String, Object> m = Json.obj("scanRef", s.scanRef, "processingStatus", "NOT_STARTED",
                "identificationStatus", null, "autoIdentificationStatus", "UNVERIFIED", "autoSuspected", false,
                "manualIdentificationStatus", "INACTIVE", "manualSuspected", false, "manualReviewed", false,
                "willBeManuallyReviewed", s.manualReview, "retakeSteps", Json.obj("steps", new ArrayList<>()), "errorMessage", null,
                "nfcFailed", false, "nfcRetry", false, "mrzFound", null, "miraliaStatus", null,
                "attemptsLeft", Math.max(0, s.attempts - s.rounds.size()));
        if (r == null) return m;
        if (!finished(s, r, now)) {
            m.put("processingStatus", "PROCESSING");
            return m;
        }
        m.putAll(r.outcome);
        m.put("processingStatus", "FINISHED");
        if (!s.manualReview) return m;
        if (r.manualVerdict == null && r.manualAt == Long.MAX_VALUE && s.manualVerdict != null) {
            r.manualVerdict = s.manualVerdict;
            r.manualAt = r.startedAt + s.processingMillis + s.manualReviewMillis;
        }
        boolean reviewed = r.manualVerdict != null && now >= r.manualAt;
        m.put("manualReviewed", reviewed);
        m.put("manualIdentificationStatus", reviewed ? r.manualVerdict : "WAITING");
        if (reviewed) {
            m.put("manualSuspected", r.manualVerdict.equals("SUSPECTED"));
            m.put("identificationStatus", r.manualVerdict.equals("FAILED") ? "DENIED" : r.manualVerdict);
        }
        return m;
    }

    private Map<String, Object> redirect(Session s, long now) {
        Map<String, Object> result = result(s, now);
        Object status = result.get("identificationStatus");
        boolean known = "FINISHED".equals(result.get("processingStatus"))
                && !(s.manualReview && !Boolean.TRUE.equals(result.get("manualReviewed")));
        Boolean success = !known ? null : "APPROVED".equals(status) ? Boolean.TRUE : "DENIED".equals(status) ? Boolean.FALSE : null;
        return Json.obj("redirectUrl", s.redirectUrl, "success", success, "status", known ? status : null);
    }

    // ---- NFC ----

    private Map<String, Object> nfcInit(Session s, long now) {
        Session.Upload front = s.uploads.get("FRONT");
        if (front == null || s.analysing(front, now)) return Json.obj("status", "PROCESSING", "keyValues", null);
        if (front.verdict != ImageCheck.Verdict.OK || s.documentNumber == null) return Json.obj("status", "FAILED", "keyValues", null);
        return Json.obj("status", "SUCCESS", "keyValues", Json.obj("documentNumber", s.documentNumber,
                "dateOfBirth", s.dateOfBirth, "expiryDate", s.expiryDate));
    }

    // ---- Provider login and MFA ----

    private static boolean providerDone(Session s) {
        Session.Provider p = s.providerId == null ? null : s.providers.get(s.providerId);
        return p != null && s.credentialsOk && !s.mfaFailed && s.mfaIndex >= p.mfa.size();
    }

    private Reply miralia(String call, Session s, Map<String, Object> body) {
        Session.Provider p = s.providerId == null ? null : s.providers.get(s.providerId);
        switch (call) {
            case "get-providers": {
                List<Object> list = new ArrayList<>();
                for (Session.Provider each : s.providers.values()) list.add(each.json);
                return ok(Json.obj("providers", list));
            }
            case "login-miralia": {
                String id = str(body, "providerId", "provider", "id");
                Session.Provider chosen = id == null ? null : s.providers.get(id);
                if (chosen == null) return error(404, "no such provider");
                s.providerId = id;
                s.credentialsOk = chosen.username.equals(str(body, "username", "login", "userName"))
                        && chosen.password.equals(str(body, "password"));
                s.mfaIndex = 0;
                s.mfaFailed = false;
                s.mfaRequestId = id();
                return ok(Json.obj("success", s.credentialsOk));
            }
            case "get-miralia-mfa": {
                if (p == null || !s.credentialsOk || s.mfaFailed) return ok(Json.obj("success", false, "challenge", null, "requestId", s.mfaRequestId, "metaData", null));
                Session.MfaStep step = s.mfaIndex < p.mfa.size() ? p.mfa.get(s.mfaIndex) : null;
                return ok(Json.obj("success", true, "challenge", step == null ? null : step.challenge,
                        "requestId", s.mfaRequestId, "metaData", step == null ? null : step.metaData));
            }
            case "get-miralia-status":
                return ok(Json.obj("status", p == null ? "NOT_STARTED" : providerDone(s) ? "SUCCESS"
                        : !s.credentialsOk || s.mfaFailed ? "USER_ERROR" : "MFA_REQUIRED"));
            case "submit-miralia-mfa": {
                if (p == null || s.mfaIndex >= p.mfa.size()) return error(400, "no challenge pending");
                if (!String.valueOf(str(body, "requestId")).equals(s.mfaRequestId)) return error(400, "stale challenge");
                Session.MfaStep step = p.mfa.get(s.mfaIndex);
                String given = str(body, "code", "password", "answer");
                if (step.answer == null || step.answer.equals(given)) s.mfaIndex++;
                else s.mfaFailed = true;
                s.mfaRequestId = id();
                return ok(Json.obj());
            }
            default:
                return error(404, "no such endpoint: identification/" + call);
        }
    }

    // ---- Liveness (the identification flow's and face authentication's) ----

    private Reply liveness(String path, Map<String, Object> body, Map<String, String> query, Headers headers) {
        String token = token(body, query, headers);
        Session s = session(body, query, headers);
        FaceAuth fa = faceAuths.get(token);
        if (s == null && fa == null) return error(401, "unknown token");
        switch (path) {
            case "liveliness/session-token/v3": {
                String sessionToken = id();
                livenessTokens.put(sessionToken, s != null ? s.authToken : fa.token);
                return ok(Json.obj("sessionToken", sessionToken));
            }
            case "liveliness/enrollment/v3":
            case "liveliness/verify/v3": {
                String faceScan = str(body, "faceScan");
                boolean ok = decode(faceScan) != null && hasAuditTrail(body);
                if (ok && path.endsWith("enrollment/v3")) {
                    if (s != null) s.enrolledFaceScan = faceScan;
                    else enrolledFaces.put(fa.clientId, faceScan);
                }
                return ok(Json.obj("wasProcessed", true, "success", ok, "scanResultBlob", ok ? blob(faceScan) : null));
            }
            case "liveliness/verify-id/v3": {
                String idScan = str(body, "idScan");
                boolean ok = s != null && s.enrolledFaceScan != null && decode(idScan) != null;
                if (ok) s.idScanVerified = true;
                return ok(Json.obj("wasProcessed", s != null && s.enrolledFaceScan != null, "success", ok,
                        "scanResultBlob", ok ? blob(idScan) : null));
            }
            default:
                return error(404, "no such endpoint: " + path);
        }
    }

    private static boolean hasAuditTrail(Map<String, Object> body) {
        Object trail = body.get("auditTrail");
        return trail instanceof List ? !((List<?>) trail).isEmpty() : trail instanceof String && !((String) trail).isEmpty();
    }

    private Reply sessionDeviceInfo(String path, Session s, Map<String, Object> body) {
        if (!path.equals("liveliness/device-info")) return error(404, "no such endpoint: " + path);
        s.sdkVersions = body;
        return ok(Json.obj());
    }

    private Reply faceAuthentication(String path, FaceAuth fa, Map<String, Object> body) {
        switch (path) {
            case "facial-authentication/token-info":
                return ok(Json.obj("type", fa.type, "method", fa.method, "detectionTypes", fa.detectionTypes));
            case "liveliness/device-info":
                fa.deviceInfo = body;
                return ok(Json.obj());
            case "facial-authentication/cancel":
                fa.cancelled = true;
                return ok(Json.obj());
            case "facial-authentication/error":
                fa.reports.add(body);
                return ok(Json.obj());
            case "liveliness/authenticate/v3": {
                String faceScan = str(body, "faceScan");
                boolean success = decode(faceScan) != null && hasAuditTrail(body);
                boolean match = success && faceScan.equals(enrolledFaces.get(fa.clientId));
                if (!match && fa.attemptsLeft > 0) fa.attemptsLeft--;
                return ok(Json.obj("matchLevel", match, "success", success, "attemptsLeft", fa.attemptsLeft,
                        "canRetry", !match && fa.attemptsLeft > 0));
            }
            case "liveliness/authenticate/face-matching": {
                String bundle = str(body, "bundle");
                boolean live = false;
                if (bundle != null) {
                    try {
                        live = iad.decrypt(decode(bundle)).length > 0;
                    } catch (GeneralSecurityException | RuntimeException e) {
                        live = false;
                    }
                }
                byte[] reference = fa.referencePhoto;
                String documentId = str(body, "documentId");
                Session owner = documentId == null ? null : byScanRef.get(documentId);
                if (owner != null && owner.uploads.containsKey("FACE")) reference = owner.uploads.get("FACE").bytes;
                byte[] photo = decode(str(body, "photo", "idImage", "image"));
                if (photo == null && owner != null) photo = reference;
                boolean match = reference != null && photo != null && ImageCheck.sameScene(photo, reference);
                boolean success = match && (bundle == null || live);
                if (!success && fa.attemptsLeft > 0) fa.attemptsLeft--;
                return ok(Json.obj("success", success, "livenessSuccess", live, "attemptsLeft", fa.attemptsLeft,
                        "canRetry", !success && fa.attemptsLeft > 0,
                        "faceMatchingStatus", reference == null ? "NO_REFERENCE" : match ? "MATCH" : "NO_MATCH"));
            }
            default:
                return error(404, "no such endpoint: " + path);
        }
    }

    // ---- Helpers ----

    /** The auth token: body authToken/token, query authToken, or "Authorization: Bearer ...". */
    private static String token(Map<String, Object> body, Map<String, String> query, Headers headers) {
        String token = str(body, "authToken", "token");
        if (token == null) token = query.get("authToken");
        String auth = headers.getFirst("Authorization");
        if (token == null && auth != null) token = auth.replaceFirst("^Bearer\\s+", "");
        return token;
    }

    private Session session(Map<String, Object> body, Map<String, String> query, Headers headers) {
        String token = token(body, query, headers);
        Session s = token == null ? null : byToken.get(token);
        if (s == null && str(body, "scanRef") != null) {
            String ref = str(body, "scanRef");
            s = byToken.containsKey(ref) ? byToken.get(ref) : byScanRef.get(ref);
        }
        return s;
    }

    private static String str(Map<String, Object> map, String... keys) {
        for (String key : keys) {
            Object v = map.get(key);
            if (v instanceof String) return (String) v;
            if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        }
        return null;
    }

    /** Base64 (with or without line breaks or a data: prefix) to bytes; null when it isn't. */
    private static byte[] decode(String base64) {
        if (base64 == null || base64.isEmpty()) return null;
        String text = base64.startsWith("data:") ? base64.substring(base64.indexOf(',') + 1) : base64;
        try {
            return Base64.getMimeDecoder().decode(text.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String id() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String blob(String scan) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(scan.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Reply ok(Object json) {
        return new Reply(200, Json.write(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Reply error(int status, String message) {
        return new Reply(status, Json.write(Json.obj("message", message)).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }
}
