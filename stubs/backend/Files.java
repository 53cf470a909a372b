/*
 * The backend stand-in's file store (see Backend), standing in for the fastdfs file proxy and
 * the field module's file system: uploads are kept under the store's directory (files/ID/NAME)
 * and listed in the table "files" {id, name, size, owner, path}; downloads serve them back.
 *
 * - IM and media (FastdfsHttp): POST the file's bytes to UPLOAD?type=upload&fileNameOrId=NAME,
 *   answered "<result>group1/M00/ID/NAME</result>"; the app downloads DOWNLOAD_URL + "ID/NAME"
 *   (it drops the id's 11-character group prefix); type=delete&fileNameOrId=ID answers "0".
 * - The field module (com.ralreno.onloc.filehttp.Fastdfs): a multipart form to ONLOC_UPLOAD,
 *   answered {"response":{"code":"1","fileInfo":[{fileSystemPath,fileName,aliasFileName,fileSize}]}};
 *   the app downloads HTTP_ADDRESS + "/" + fileSystemPath + "/" + aliasFileName.
 * - The analytics logs (LogFileUtils): a multipart form (code, user, file) to /analytics/upload.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public final class Files {
    static final String UPLOAD = "/plugins/fileproxy/fileproxy";
    static final String DOWNLOAD = "/files/";
    static final String ONLOC_UPLOAD = "/lbs/fileSys/uploadFile";
    static final String ONLOC_DOWNLOAD = "/lbs/fileSys/files/";

    private Files() {
    }

    public static void register(Backend b) {
        b.path(UPLOAD, Files::fileProxy);
        b.path(DOWNLOAD, r -> download(r, r.path.substring(DOWNLOAD.length())));
        b.path(ONLOC_UPLOAD, Files::onlocUpload);
        b.path(ONLOC_DOWNLOAD, r -> download(r, r.path.substring(ONLOC_DOWNLOAD.length())));
        b.path("/analytics/upload", Files::analyticsUpload);
    }

    /** Keeps bytes as NAME under a new id; the record's "path" is "ID/NAME". */
    public static JsonObject keep(Request r, String name, byte[] bytes) throws IOException {
        Store store = r.backend.store;
        String id = store.newId();
        String safe = new File(name == null || name.isEmpty() ? "file" : name).getName();
        File file = new File(store.dir(), "files/" + id + "/" + safe);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), bytes);
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("name", safe);
        f.addProperty("size", bytes.length);
        JsonObject owner = Accounts.current(r);
        f.addProperty("owner", owner == null ? "" : Backend.str(owner.get("mobile")));
        f.addProperty("path", id + "/" + safe);
        store.list("files").add(f);
        return f;
    }

    /** The kept file of a path "ID/NAME", or null. */
    public static File file(Store store, String path) {
        JsonObject f = store.find("files", "path", path);
        return f == null ? null : new File(store.dir(), "files/" + path);
    }

    private static Response fileProxy(Request r) throws IOException {
        String name = r.query.getOrDefault("fileNameOrId", "");
        if ("delete".equals(r.query.get("type"))) {
            String path = name.startsWith("group1/M00/") ? name.substring(11) : name;
            JsonObject f = r.backend.store.find("files", "path", path);
            if (f == null) {
                return Response.text("text/plain", "1");
            }
            r.backend.store.list("files").remove(f);
            java.nio.file.Files.deleteIfExists(new File(r.backend.store.dir(), "files/" + path).toPath());
            return Response.text("text/plain", "0");
        }
        if (r.body.length == 0) {
            return Response.status(400, "empty upload");
        }
        JsonObject f = keep(r, name, r.body);
        return Response.text("text/xml;charset=UTF-8", "<result>group1/M00/" + Backend.str(f.get("path")) + "</result>");
    }

    private static Response download(Request r, String path) throws IOException {
        File file = file(r.backend.store, java.net.URLDecoder.decode(path, StandardCharsets.UTF_8));
        if (file == null || !file.isFile()) {
            return Response.status(404, "no file " + path);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return Response.bytes(type == null ? "application/octet-stream" : type, java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /** One part of a multipart form: its field name, file name (null for a plain field) and bytes. */
    static final class Part {
        String name;
        String fileName;
        byte[] bytes;
    }

    /** The parts of a multipart/form-data body; empty when it isn't one. */
    static java.util.List<Part> parts(Request r) {
        java.util.List<Part> parts = new java.util.ArrayList<>();
        String contentType = r.headers.getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + contentType.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = headerEnd < 0 ? -1 : indexOf(body, boundary, headerEnd);
            if (next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.fileName = attribute(headers, "filename");
            // the part ends with CRLF before the boundary
            part.bytes = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static Response onlocUpload(Request r) throws IOException {
        JsonArray infos = new JsonArray();
        for (Part part : parts(r)) {
            if (part.fileName != null) {
                JsonObject f = keep(r, part.fileName, part.bytes);
                JsonObject info = new JsonObject();
                info.addProperty("fileSystemPath", "fileSys/files/" + Backend.str(f.get("id")));
                info.addProperty("fileName", part.fileName);
                info.addProperty("aliasFileName", Backend.str(f.get("name")));
                info.addProperty("fileSize", String.valueOf(part.bytes.length));
                infos.add(info);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("code", infos.size() > 0 ? "1" : "0");
        response.add("fileInfo", infos);
        JsonObject o = new JsonObject();
        o.add("response", response);
        return Response.json(o);
    }

    /** The analytics log a client uploads (code, user, file): kept, listed in "analytics_logs". */
    private static Response analyticsUpload(Request r) throws IOException {
        JsonObject log = new JsonObject();
        for (Part part : parts(r)) {
            if (part.fileName != null) {
                log.add("file", keep(r, part.fileName, part.bytes).get("path"));
            } else if (part.name != null) {
                log.addProperty(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            }
        }
        if (!log.has("file")) {
            return Response.status(400, "no log file");
        }
        r.backend.store.list("analytics_logs").add(log);
        return Response.text("text/plain", "0");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
