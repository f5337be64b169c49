// Part of the backend stand-in (a loopback HTTP server), because the real backend isn't served.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One identification session of the backend stand-in: what the partner set up (the settings a
 * test chooses with the setters below) and what the app sent (read with the getters). Every
 * method locks the owning server, so a test may call them while the app talks to it.
 */
public final class Session {
    /** An uploaded file of one step. */
    public static final class Upload {
        public final String step;
        public final byte[] bytes;
        /** "photo", "pdf" or "zip". */
        public final String kind;
        public final ImageCheck.Verdict verdict;
        final String id;
        final long time;

        Upload(String step, byte[] bytes, String kind, ImageCheck.Verdict verdict, String id, long time) {
            this.step = step;
            this.bytes = bytes;
            this.kind = kind;
            this.verdict = verdict;
            this.id = id;
            this.time = time;
        }
    }

    /**
     * One MFA challenge of a provider; a null answer accepts any (notification, captcha). The app
     * reads from metaData: captchaImage (base64), codeReceivingOptions and knownCodeOption (one-time
     * code, code method), question.
     */
    public static final class MfaStep {
        final String challenge;
        final String answer;
        final Map<String, Object> metaData;

        public MfaStep(String challenge, String answer, Map<String, Object> metaData) {
            this.challenge = challenge;
            this.answer = answer;
            this.metaData = metaData;
        }
    }

    static final class Provider {
        final Map<String, Object> json;
        final String username;
        final String password;
        final List<MfaStep> mfa;

        Provider(Map<String, Object> json, String username, String password, List<MfaStep> mfa) {
            this.json = json;
            this.username = username;
            this.password = password;
            this.mfa = mfa;
        }
    }

    /** One start of processing, its outcome computed from what had been sent by then. */
    static final class Round {
        final long startedAt;
        final Map<String, Object> outcome;
        String manualVerdict;
        long manualAt = Long.MAX_VALUE;

        Round(long startedAt, Map<String, Object> outcome) {
            this.startedAt = startedAt;
            this.outcome = outcome;
        }
    }

    private final Object lock;
    public final String scanRef;
    public final String authToken;
    public final String code;

    // Settings.
    final Map<String, Object> partnerInfo = new LinkedHashMap<>();
    final Map<String, Object> personalisation = new LinkedHashMap<>();
    final Map<String, Object> privacyPolicies = new LinkedHashMap<>();
    final List<Map<String, Object>> documentTypes = new ArrayList<>();
    final List<String> countries = new ArrayList<>(Arrays.asList("LT", "LV", "EE", "PL", "DE", "GB"));
    final Map<String, Provider> providers = new LinkedHashMap<>();
    Map<String, Object> questionnaire;
    String recognisedType;
    String documentNumber;
    String dateOfBirth;
    String expiryDate;
    String redirectUrl;
    String autoVerdict = "APPROVED";
    boolean manualReview;
    String manualVerdict;
    long manualReviewMillis = 2000;
    int attempts = 3;
    long analysisMillis = 0;
    long processingMillis = 1000;

    // What the app sent.
    boolean started;
    boolean cancelled;
    String platform;
    Map<String, Object> sdkVersions;
    String country;
    String documentType;
    String privacyPolicyLocale;
    Object questionnaireAnswers;
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final List<Object> extraUploads = new ArrayList<>();
    Map<String, Object> nfcData;
    String nfcFailedStatus;
    final List<Object> errorReports = new ArrayList<>();
    String enrolledFaceScan;
    boolean idScanVerified;
    String providerId;
    boolean credentialsOk;
    int mfaIndex;
    String mfaRequestId;
    boolean mfaFailed;
    final List<Round> rounds = new ArrayList<>();

    Session(Object lock, String scanRef, String authToken, String code) {
        this.lock = lock;
        this.scanRef = scanRef;
        this.authToken = authToken;
        this.code = code;
        Object[] defaults = {
                "canUpload", false, "zoomLiveliness", false, "useZoomIdCheck", false,
                "recordIdentification", false, "isShowDocumentSelection", true,
                "reviewSuccessful", false, "reviewFailed", false, "showInstruction", false,
                "skipCountrySelection", false, "skipDocumentOnboarding", false,
                "skipDocumentSelection", false, "nfcRequired", false,
                "providerSelectionRequired", false, "waitForStepUpload", false,
                "shouldDetectFace", false, "shouldDetectEyes", false, "isSdkWhiteLabeled", true,
                "isSdkFullCustomization", true, "locale", null, "garreTec", false,
                "isPartnerSecure", false, "environment", "DEVELOPMENT",
                "documentAngleModels", new ArrayList<>(), "logSentry", false, "nfcOptional", false};
        partnerInfo.putAll(Json.obj(defaults));
        personalisation.putAll(Json.obj("immediateRedirect", false, "supportEmail", "support@helpdesk.example"));
        documentType("PASSPORT", true, "FRONT", "FACE");
        documentType("ID_CARD", false, "FRONT", "BACK", "FACE");
        documentType("DRIVER_LICENSE", false, "FRONT", "BACK", "FACE");
    }

    // ---- Settings (what the partner set up) ----

    /** Sets a partner-info flag or value by its name, e.g. ("isQuestionnaireRequired", true). */
    public Session partnerInfo(String name, Object value) {
        synchronized (lock) { partnerInfo.put(name, value); return this; }
    }

    /** Sets a personalisation value, e.g. ("immediateRedirect", true) or ("supportEmail", "..."). */
    public Session personalisation(String name, Object value) {
        synchronized (lock) { personalisation.put(name, value); return this; }
    }

    /** The privacy-policy HTML shown for a locale ("en", "lt", ...). */
    public Session privacyPolicy(String locale, String html) {
        synchronized (lock) { privacyPolicies.put(locale, html); return this; }
    }

    /** Replaces the offered document types with none; add them again with documentType. */
    public Session clearDocumentTypes() {
        synchronized (lock) { documentTypes.clear(); return this; }
    }

    /** Offers (or re-defines) a document type with its steps. */
    public Session documentType(String type, boolean nfcSupported, String... steps) {
        return documentType(type, nfcSupported, null, steps);
    }

    /** As above, with additional steps: name -> {"texts": {...}, "settings": {...}}. */
    public Session documentType(String type, boolean nfcSupported, Map<String, Object> additionalSteps, String... steps) {
        synchronized (lock) {
            documentTypes.removeIf(t -> type.equals(t.get("type")));
            documentTypes.add(Json.obj("type", type, "steps", new ArrayList<>(Arrays.asList(steps)),
                    "nfcSupported", nfcSupported, "additionalSteps", additionalSteps));
            return this;
        }
    }

    public Session countries(String... codes) {
        synchronized (lock) { countries.clear(); countries.addAll(Arrays.asList(codes)); return this; }
    }

    /** The questionnaire definition served to the app; it also sets isQuestionnaireRequired. */
    public Session questionnaire(Map<String, Object> definition) {
        synchronized (lock) {
            questionnaire = definition;
            partnerInfo.put("isQuestionnaireRequired", definition != null);
            return this;
        }
    }

    /**
     * Offers a provider (its JSON as the app lists it, e.g. providerName; "providerId" is added
     * when missing) that accepts the given user name and password, then asks the MFA steps in
     * order.
     */
    public Session provider(String id, Map<String, Object> json, String username, String password, MfaStep... mfa) {
        synchronized (lock) {
            Map<String, Object> copy = new LinkedHashMap<>(json == null ? Map.of() : json);
            copy.putIfAbsent("providerId", id);
            copy.put("hasMultiFactorAuthentication", mfa.length > 0);
            providers.put(id, new Provider(copy, username, password, Arrays.asList(mfa)));
            partnerInfo.put("providerSelectionRequired", true);
            return this;
        }
    }

    /**
     * The document as the analysis reads it from the front photo: its type (null: the selected
     * one) and the chip access values the NFC step gets (dates as yyMMdd).
     */
    public Session document(String recognisedType, String documentNumber, String dateOfBirth, String expiryDate) {
        synchronized (lock) {
            this.recognisedType = recognisedType;
            this.documentNumber = documentNumber;
            this.dateOfBirth = dateOfBirth;
            this.expiryDate = expiryDate;
            return this;
        }
    }

    public Session redirectUrl(String url) {
        synchronized (lock) { redirectUrl = url; return this; }
    }

    /**
     * The automatic verdict when every step passed its checks: "APPROVED", "DENIED" or
     * "SUSPECTED". Faulty uploads, a failed chip read or a failed provider login deny anyway.
     */
    public Session autoVerdict(String verdict) {
        synchronized (lock) { autoVerdict = verdict; return this; }
    }

    /**
     * Sends the finished identification to manual review. With a verdict ("APPROVED", "FAILED",
     * "SUSPECTED") the review ends by itself after manualReviewMillis; with null it waits for
     * BackendServer.review.
     */
    public Session manualReview(String verdict, long afterMillis) {
        synchronized (lock) {
            manualReview = true;
            manualVerdict = verdict;
            manualReviewMillis = afterMillis;
            return this;
        }
    }

    /** How many times processing may be started (1 + retakes). */
    public Session attempts(int count) {
        synchronized (lock) { attempts = count; return this; }
    }

    /** How long the document analysis of an upload (none unless set) and the processing of the results take. */
    public Session timing(long analysisMillis, long processingMillis) {
        synchronized (lock) {
            this.analysisMillis = analysisMillis;
            this.processingMillis = processingMillis;
            return this;
        }
    }

    // ---- What the app sent ----

    public boolean started() { synchronized (lock) { return started; } }
    public boolean cancelled() { synchronized (lock) { return cancelled; } }
    public String platform() { synchronized (lock) { return platform; } }
    public Map<String, Object> sdkVersions() { synchronized (lock) { return sdkVersions; } }
    public String country() { synchronized (lock) { return country; } }
    public String selectedDocumentType() { synchronized (lock) { return documentType; } }
    public String privacyPolicyLocale() { synchronized (lock) { return privacyPolicyLocale; } }
    public Object questionnaireAnswers() { synchronized (lock) { return questionnaireAnswers; } }
    public Upload upload(String step) { synchronized (lock) { return uploads.get(step); } }
    public Map<String, Object> nfcData() { synchronized (lock) { return nfcData; } }
    public String nfcFailedStatus() { synchronized (lock) { return nfcFailedStatus; } }
    public List<Object> errorReports() { synchronized (lock) { return new ArrayList<>(errorReports); } }
    public boolean livenessPassed() { synchronized (lock) { return enrolledFaceScan != null; } }
    public boolean idScanVerified() { synchronized (lock) { return idScanVerified; } }
    public String loggedInProvider() { synchronized (lock) { return credentialsOk ? providerId : null; } }
    public int processingStarts() { synchronized (lock) { return rounds.size(); } }

    // ---- Used by the server (lock held) ----

    Map<String, Object> typeConfig(String type) {
        for (Map<String, Object> t : documentTypes) if (t.get("type").equals(type)) return t;
        return documentTypes.isEmpty() ? null : documentTypes.get(0);
    }

    boolean flag(String name) {
        return Boolean.TRUE.equals(partnerInfo.get(name));
    }

    /** The steps processing checks: the document type's, with NFC when the partner wants it. */
    @SuppressWarnings("unchecked")
    List<String> requiredSteps() {
        Map<String, Object> type = typeConfig(documentType);
        List<String> steps = new ArrayList<>();
        if (type == null) return steps;
        steps.addAll((List<String>) type.get("steps"));
        Object additional = type.get("additionalSteps");
        if (additional instanceof Map) steps.addAll(((Map<String, Object>) additional).keySet());
        if (flag("nfcRequired") && Boolean.TRUE.equals(type.get("nfcSupported")) && !steps.contains("NFC")) {
            steps.add("NFC");
        }
        return steps;
    }

    boolean analysing(Upload upload, long now) {
        return upload != null && now < upload.time + analysisMillis;
    }
}
