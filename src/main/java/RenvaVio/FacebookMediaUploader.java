/*
 * Builds a Graph API upload request for a photo or video. A remote URL is posted as URL-encoded
 * form fields, and a local file is sent as multipart data. execute reads the action's parameters
 * and detects the media type when none is given. It then picks the host and endpoint, assembles
 * the body in formBody or multipartBuffer, and hands the URL to setRequestUrl. Detection runs a
 * MediaReader with this object as listener: onData turns the first bytes into hex,
 * detectMediaTypeFromHeader sets mediaType, and the reader is aborted. onError records the first
 * nonzero error, and execute rethrows it after setRequestUrl returns.
 */
package RenvaVio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FacebookMediaUploader extends HttpRequestAction implements ActionHandler, InsightAction {
    /**
     * URL-encoded body for remote sources; the first field has no leading "&", and later fields
     * from addFormField do.
     */
    StringBuilder formBody = new StringBuilder();
    /**
     * Multipart body for local files; it receives the file part, then any extra fields, then the
     * closing delimiter, in that order.
     */
    ByteArrayOutputStream multipartBuffer = new ByteArrayOutputStream();
    /**
     * Decides which of the two bodies addFormField writes to; execute sets it before any field is
     * added, so the fields land in the right body.
     */
    boolean multipart = false;
    String mediaType = "";
    /**
     * Reader used only during detection; it is kept in a field so onData can abort it.
     */
    MediaReader uploader = null;
    /**
     * First nonzero error reported through onError; null means none was reported.
     */
    ActionException error = null;

    /**
     * Hex text compared against the start of the header string that onData builds.
     */
    public static final String JPEG_SIGNATURE = "FFD8FF";

    public static final String PNG_SIGNATURE = "89504E470D0A1A0A";

    public static final String TIFF_LE_SIGNATURE = "49492A00";

    public static final String TIFF_BE_SIGNATURE = "4D4D002A";

    /**
     * Only its first eight characters are used, and they are matched after the header's first
     * eight characters.
     */
    public static final String FTYP_SIGNATURE = "667479704D534E56";

    public static final String MOOV_SIGNATURE = "6D6F6F76";

    public static final String ASF_SIGNATURE = "3026B2758E66CF11A6D900AA0062CE6C";

    @Override
    public void execute(ResultRow _paramVars) throws ActionException {
        this.action = _paramVars;
        String mediaSource = _paramVars.getValue("Source");
        if (PlatformUtils.isEmpty(mediaSource))
            throw FacebookMessages.formatError("", "Invalid media source: {0}", new Object[]{ mediaSource });
        this.mediaType = _paramVars.getValue("MediaType");
        // With no MediaType given, the type is detected from the source's leading bytes; if
        // detection finds nothing, execute returns without building a request.
        if (PlatformUtils.isEmpty(this.mediaType)) {
            uploadLocalFile(mediaSource);
            if (PlatformUtils.isEmpty(this.mediaType))
                return;
        }
        // Videos go to a separate default host; both URLs take the Version parameter through the
        // %1$s placeholder.
        String urlFormat = FacebookParams.getGraphUrl(_paramVars.getValue("GraphURL"), "https://graph.facebook.com/") + "v%1$s/";
        if (PlatformUtils.equalsIgnoreCase(this.mediaType, "videos"))
            urlFormat = FacebookParams.getGraphUrl(_paramVars.getValue("GraphURL"), "https://graph-video.facebook.com/") + "v%1$s/";
        String target = _paramVars.getValue("Target");
        if (PlatformUtils.isEmpty(target))
            target = "me";
        // Example: Version "2.10", no Target and type "photos" give the base, then
        // "v2.10/me/photos?access_token=", then the token.
        String url = new StringBuilder().append(String.format(urlFormat, new Object[]{ _paramVars.getValue("Version") })).append(target).append("/").append(this.mediaType).append("?").append("access_token=").append(_paramVars.getValue("AccessToken")).toString();
        if (isLocalPath(mediaSource)) {
            mediaSource = stripFileScheme(mediaSource);
            this.multipart = true;
            this.contentType = "multipart/form-data ; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW";
            Object key = null;
            File file = new File(mediaSource);
            byte[] data = new byte[(int)file.length()];
            try {
                try (FileInputStream in = new FileInputStream(file)) {
                    in.read(data);
                }
                String mimeType = buildMimeType(this.mediaType, mediaSource);
                // The file part's header carries the stripped path as filename and a MIME type
                // built from the file's extension.
                byte[] header = PlatformUtils.format("\r\n--{0}\r\nContent-Disposition: form-data; name=\"{1}\"; filename=\"{2}\"\r\nContent-Type: {3}\r\n\r\n", new String[] { "----WebKitFormBoundary7MA4YWxkTrZu0gW", "source", mediaSource, mimeType }).getBytes();
                this.multipartBuffer.write(header, 0, header.length);
                this.multipartBuffer.write(data, 0, data.length);
            } catch (Exception e) {
                // Any read or format failure becomes an ActionException carrying the cause's
                // message.
                throw new ActionException("", PlatformUtils.getErrorMessage(e));
            }
        } else {
            this.contentType = "application/x-www-form-urlencoded";
            String fieldName = "url";
            // Videos send the remote address as file_url, photos send it as url.
            if (PlatformUtils.equalsIgnoreCase(this.mediaType, "videos"))
                fieldName = "file_url";
            this.formBody.append(fieldName + "=" + PlatformUtils.urlEncode(mediaSource));
        }
        String caption = _paramVars.getValue("caption");
        if (!PlatformUtils.isEmpty(caption))
            addFormField("caption", caption);
        // published is sent only for non-video uploads, with true passed as the default when the
        // parameter is read.
        if (!PlatformUtils.equalsIgnoreCase(this.mediaType, "videos")) {
            boolean published = PlatformUtils.toBoolean(_paramVars.getValue("published"), true);
            addFormField("published", published+"");
        }
        String attr = _paramVars.getValue("description");
        if (!PlatformUtils.isEmpty(attr))
            addFormField("description", attr);
        attr = _paramVars.getValue("title");
        if (!PlatformUtils.isEmpty(attr))
            addFormField("title", attr);
        // The closing delimiter must follow every field, so it is written last, and the buffer
        // then becomes the raw body.
        if (this.multipart) {
            byte[] key = "\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW--\r\n".getBytes();
            this.multipartBuffer.write(key, 0, key.length);
            this.body = this.multipartBuffer.toByteArray();
        } else {
            setBody(this.formBody.toString());
        }
        // setRequestUrl may report errors through onError, which only records them; they surface
        // on the next line.
        setRequestUrl(_paramVars, url);
        // Set by onError during setRequestUrl and rethrown here.
        if (this.error != null)
            throw this.error;
    }

    private static String stripFileScheme(String mediaSource) {
        mediaSource = PlatformUtils.trim(mediaSource);
        if (PlatformUtils.toLowerCase(mediaSource).startsWith("file://"))
            mediaSource = mediaSource.substring(7);
        return mediaSource;
    }

    // Reads the start of the source to detect its media type; the reader is aborted once the header has been seen.
    private void uploadLocalFile(String pathName) throws ActionException {
        try {
            ReaderSettings handler = new ReaderSettings(this.context);
            handler.setSource(pathName);
            this.uploader = new MediaReader(handler);
            this.uploader.setListener(this);
            this.uploader.open();
            this.uploader.read();
        } catch (CsvException e) {
            String msg = PlatformUtils.trim(PlatformUtils.getErrorMessage(e));
            // A message equal to "Interrupted." in any case is swallowed, and any other reader
            // failure propagates.
            if (!PlatformUtils.equalsIgnoreCase(msg, "Interrupted."))
                throw e;
        }
    }

    /**
     * Photo extensions are checked first, so "gif", which is in both lists, yields "photos"; an
     * unrecognised local path gives "notlocalmedia" and an unrecognised URL gives "".
     */
    public static String detectMediaType(String pathName) throws ActionException {
        String mediaType = "";
        if (isPhotoFile(pathName)) {
            mediaType = "photos";
        } else if (isVideoFile(pathName)) {
            mediaType = "videos";
        } else if (isLocalPath(pathName)) {
            mediaType = "notlocalmedia";
        }
        return mediaType;
    }

    private static boolean isVideoFile(String pathName) throws ActionException {
        String allTypes = "3g2, 3gp, 3gpp, asf, avi, dat, divx, dv, f4v, flv, gif, m2ts, m4v, mkv, mod, mov, mp4, mpe, mpeg, mpeg4, mpg, mts, nsv, ogm, ogv, qt, tod, ts, vob, wmv";
        String fileExt = getFileExtension(pathName);
        // Matching is a substring test on the list text, so part of a listed name, such as "mp",
        // also counts.
        return allTypes.contains(PlatformUtils.toLowerCase(fileExt));
    }

    public static boolean isPhotoFile(String pathName) throws ActionException {
        String allTypes = "jpeg,jpg,png,gif,tiff,bmp";
        String fileExt = getFileExtension(pathName);
        // An empty extension is contained in any string, so it is rejected before the list test.
        if (PlatformUtils.isEmpty(fileExt))
            return false;
        return allTypes.contains(PlatformUtils.toLowerCase(fileExt));
    }

    public static String getFileExtension(String pathName) throws ActionException {
        String fileExt;
        if (isLocalPath(pathName)) {
            // Local paths use extensionOf with its first character dropped; URLs are parsed by
            // getExtensionFromName.
            fileExt = PlatformUtils.extensionOf(pathName).substring(1);
        } else {
            fileExt = getExtensionFromName(pathName);
        }
        return fileExt;
    }

    public static String getExtensionFromName(String urlName) throws ActionException {
        String fileExt = null;
        // Only the text after lastSlash is searched; the extension runs from just past dotMark up
        // to qMark when qMark is found, and null is returned when qMark comes before dotMark.
        int lastSlash = urlName.lastIndexOf(47);
        int qMark = urlName.indexOf(63, lastSlash);
        int dotMark = urlName.indexOf(46, lastSlash);
        if (dotMark <= qMark || qMark == -1) {
            if (qMark == -1) {
                fileExt = urlName.substring(dotMark + 1);
            } else {
                fileExt = urlName.substring(dotMark + 1, qMark);
            }
        }
        return fileExt;
    }

    private String buildMimeType(String mediaType, String mediaSource) {
        // Example: "clip.mp4" with "videos" gives "video/mp4"; any other type yields "image/" plus
        // the extension.
        String fileExt = PlatformUtils.extensionOf(mediaSource).substring(1);
        if (PlatformUtils.equalsIgnoreCase(mediaType, "videos"))
            return "video/" + fileExt;
        return "image/" + fileExt;
    }

    public static boolean isLocalPath(String mediaSource) {
        mediaSource = PlatformUtils.trim(mediaSource);
        if (!mediaSource.startsWith("http://") && !mediaSource.startsWith("https://"))
            return true;
        return false;
    }

    private void addFormField(String fieldName, String fieldValue) throws CsvException {
        if (this.multipart) {
            // Each extra multipart field becomes its own part, opened by a boundary line and a
            // Content-Disposition header, with the value after a blank line.
            fieldValue = PlatformUtils.format("Content-Disposition: form-data; name=\"{0}\";\r\n\r\n{1}", new String[]{ fieldName, fieldValue });
            String fieldStr = "\r\n------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + fieldValue;
            byte[] fieldData = PlatformUtils.toBytes(fieldStr);
            this.multipartBuffer.write(fieldData, 0, fieldData.length);
        } else {
            // Remote uploads append "&name=value" with the value URL-encoded.
            this.formBody.append("&" + fieldName + "=" + PlatformUtils.urlEncode(fieldValue));
        }
    }

    @Override
    public void onEntry(String s, int count, String source) {}

    @Override
    public void onMessage(int code, String text) {}

    @Override
    public void onField(String source, int count, String value) {}

    @Override
    public void onError(int count, String value) {
        // Keeps only the first error and ignores a count of 0; the count becomes the exception's
        // code text.
        if (this.error == null && count != 0)
            this.error = new ActionException(count+"", value);
    }

    @Override
    public void onProperty(String name, String value) {}

    @Override
    public void onItem(int start, String formula, String field) {}

    @Override
    public void onData(int start, long formula, int field, byte[] value) {
        String header = "";
        // Only the chunk with start 1 is inspected; at most its first 21 bytes are turned into hex
        // text, one byte at a time.
        if (start == 1)
            for (int i = 0; i < value.length && i <= 20; i++)
                header = header + PlatformUtils.toHex(PlatformUtils.readNumber(new byte[] { value[i] }, 0, 1), 1, true);
        // Detection errors are ignored, such as a header too short to skip past, and the reader is
        // aborted whether or not a type was found.
        try {
            detectMediaTypeFromHeader(header);
        } catch (Exception e) {}
        this.uploader.abort();
    }

    private void detectMediaTypeFromHeader(String data) throws CsvException {
        // The GIF and BM markers are converted to hex at run time the same way the header is
        // built, so both sides compare in the same text form.
        if (data.startsWith(JPEG_SIGNATURE) || data.startsWith(PNG_SIGNATURE) || data.startsWith(TIFF_BE_SIGNATURE) || data.startsWith(TIFF_LE_SIGNATURE) || data.startsWith(PlatformUtils.toHex(PlatformUtils.readNumber(PlatformUtils.toBytes("GIF87a"), 0, 6), 6, true)) || data.startsWith(PlatformUtils.toHex(PlatformUtils.readNumber(PlatformUtils.toBytes("GIF89a"), 0, 6), 6, true)) || data.startsWith(PlatformUtils.toHex(PlatformUtils.readNumber(PlatformUtils.toBytes("BM"), 0, 2), 2, true))) {
            this.mediaType = "photos";
        } else {
            // Video markers are looked for past the first eight characters, while the ASF marker
            // must sit at the very start; with no match, mediaType keeps its prior value.
            String mov = data.substring(8);
            if (mov.startsWith(FTYP_SIGNATURE.substring(0, 8)) || mov.startsWith(MOOV_SIGNATURE) || data.startsWith(ASF_SIGNATURE))
                this.mediaType = "videos";
        }
    }

    @Override
    public void onText(String value) {}

    @Override
    public void onRecord(String entries, String source, String custFile, String child, String department, boolean type) {}

    @Override
    public String getText() {
        return null;
    }

    @Override
    public void onProgress(int entries) {}

    @Override
    public void onStatus(int dataString, String dataInt) {}

    @Override
    public void onStep(int dataString) {}

    @Override
    public void onContent(byte[] custFile, String child, String department, String customization, boolean[] type) {}

    @Override
    public void onQuery(String child, boolean department[]) {}


}
