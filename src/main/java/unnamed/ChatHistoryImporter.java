/*
 * Imports chat history from a zip archive. importFile unzips the archive into ZipHelper.msgZipDir,
 * then readMessagesFromFile parses p2p.txt and/or group.txt into records. Each record is converted
 * to a message and handed to the core sync, and recordLatestMessage keeps the newest message per
 * peer in latestMessages, which is passed to the listener. Afterwards cleanUp deletes the
 * extracted files and drops the parsed lists. The lists, the map and peerAccount are instance
 * state, so latestMessages keeps growing across successive imports on the same instance.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessageFromTxt;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.data.AccountData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatHistoryImporter {

    /**
     * Reassigned by importFile and set to null by clearMessages once it has held records, so
     * readers must check for null.
     */
    public ArrayList<MessageForTxtFile> p2pMessages = new ArrayList<MessageForTxtFile>();
    public ArrayList<MessageForTxtFile> groupMessages = new ArrayList<MessageForTxtFile>();
    public Context context;
    /**
     * Keyed by peer account; each value is the newest message seen for that peer, compared by
     * time.
     */
    public HashMap<String, SIXmppMessage> latestMessages = new HashMap<String, SIXmppMessage>();
    public ImportListener listener;

    /**
     * Scratch value overwritten on every recordLatestMessage call; it holds the key of the last
     * message recorded.
     */
    public String peerAccount = "";

    public enum ImportType {
        P2P,
        GROUP,
        ALL
    }

    public ChatHistoryImporter(Context context, ImportListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The peer is the sender when the bound phone number is the recipient, otherwise the
     * recipient. For example, a message from A to the own number is keyed under A, and one sent to
     * B is keyed under B. A stored message is replaced only by a strictly newer one, so with equal
     * times the first one stays.
     */
    public void recordLatestMessage(SIXmppMessage msg) {
        if (AccountData.getInstance().getBindphonenumber().equals(msg.to)) {
            peerAccount = msg.from;
        } else {
            peerAccount = msg.to;
        }
        if (latestMessages != null) {
            if (latestMessages.containsKey(peerAccount)) {
                if (latestMessages.get(peerAccount).time < msg.time) {
                    latestMessages.put(peerAccount, msg);
                }
            } else {
                latestMessages.put(peerAccount, msg);
            }
        }
    }

    /**
     * Only the files chosen by importType are read; the other list keeps whatever it held before,
     * which is why both loops check for null.
     */
    public void importFile(File file, ImportType importType) {
        try {
            // Passing true replaces files left over in the directory. A missing archive makes
            // unzip throw, which ends in onError rather than onUnzipFailed.
            boolean unzip = ZipHelper.unzip(file.getAbsolutePath(), ZipHelper.msgZipDir, true);
            Logger.debug(AppConfig2.logTag, "unzip is " + unzip);
            if (unzip) {
                if (importType == ImportType.P2P) {
                    // readMessagesFromFile returns null when the file is missing or unreadable, so
                    // the matching loop is skipped.
                    p2pMessages = readMessagesFromFile(ZipHelper.msgZipDir + "p2p.txt");
                } else if (importType == ImportType.GROUP) {
                    groupMessages = readMessagesFromFile(ZipHelper.msgZipDir + "group.txt");
                } else if (importType == ImportType.ALL) {
                    p2pMessages = readMessagesFromFile(ZipHelper.msgZipDir + "p2p.txt");
                    groupMessages = readMessagesFromFile(ZipHelper.msgZipDir + "group.txt");
                }

                if (p2pMessages != null) {
                    for (MessageForTxtFile record : p2pMessages) {
                        if (record == null) {
                            continue;
                        }
                        SIXmppMessage message = OnconIMMessageFromTxt.createSIXmppFromTxt(record);
                        // Records whose converted message has no content type are neither synced
                        // nor recorded.
                        if (message != null && message.contentType != null) {
                            // The group flag comes from the message's own chat type, so a record
                            // from p2p.txt can still be synced as a group message.
                            OnconIMCore.getInstance().syncMsg(message, message.chatType, message.chatType.ordinal() == SIXmppThreadInfo.Type.GROUP.ordinal());

                            recordLatestMessage(message);
                        }
                    }
                }

                if (groupMessages != null) {
                    for (MessageForTxtFile record : groupMessages) {
                        if (record == null) {
                            continue;
                        }
                        SIXmppMessage message = OnconIMMessageFromTxt.createSIXmppFromTxt(record);
                        if (message != null && message.contentType != null) {
                            // Records from group.txt are always synced as GROUP with the flag set,
                            // whatever chat type they carry.
                            OnconIMCore.getInstance().syncMsg(message, SIXmppThreadInfo.Type.GROUP, true);

                            recordLatestMessage(message);
                        }
                    }
                }

                // Receives the whole accumulated map, including peers from earlier imports on this
                // instance.
                listener.onImported(latestMessages);

            } else {
                listener.onUnzipFailed();
            }
            cleanUp();

        } catch (Exception exception) {
            exception.printStackTrace();
            // Any exception, including one thrown by a listener callback, is reported through
            // onError.
            listener.onError();
        } finally {
            cleanUp();
        }
    }

    /**
     * Each non-empty line must split on "###" into exactly five fields: time, message id, sender,
     * recipient and a SpacedBase64 body. Lines whose sender is "900" are dropped. Because split
     * discards trailing empty strings, a line ending in "###" yields four fields and is skipped.
     */
    public ArrayList<MessageForTxtFile> readMessagesFromFile(String pathname) {
        File file = new File(pathname);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            ArrayList<MessageForTxtFile> messages = new ArrayList<MessageForTxtFile>();
            while ((tempString = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(tempString)) {
                    String[] parts = tempString.split("###");
                    if (parts.length == 5) {
                        if (!parts[2].equals("900")) {
                            MessageForTxtFile record = new MessageForTxtFile();
                            record.setTime(parts[0]);
                            record.messageId = parts[1];
                            record.from = parts[2];
                            record.to = parts[3];
                            if (!TextUtils.isEmpty(parts[4])) {
                                // The decoded bytes become a String using the platform default
                                // charset.
                                record.body = new String(SpacedBase64.decode(parts[4]));
                            } else {
                                record.body = "";
                            }
                            messages.add(record);
                        }
                    }
                }
            }
            reader.close();
            return messages;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        // Reached after an IOException, such as a missing file, so callers get null rather than an
        // empty list.
        return null;
    }

    /**
     * Deletes files recursively but keeps every directory, including dirPath itself. It returns
     * true only when dirPath is a directory with at least one subdirectory. A missing path, a
     * plain file or a directory holding only files gives false.
     */
    public static boolean deleteContents(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return false;
        }
        if (dir.isDirectory()) {
            boolean isHasDir = false;
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File deletedFile = dirPath.endsWith(File.separator) ? new File(dirPath + children[i]) : new File(dirPath + File.separator + children[i]);
                if (deletedFile.isFile()) {
                    deletedFile.delete();
                }
                if (deletedFile.isDirectory()) {
                    deleteContents(dirPath + "/" + children[i]);
                    isHasDir = true;
                }
            }
            return isHasDir;
        } else {
            return false;
        }
    }

    /**
     * Only non-empty lists are cleared and nulled; an empty list stays as an empty list.
     */
    public void clearMessages() {
        if (p2pMessages != null && p2pMessages.size() > 0) {
            p2pMessages.clear();
            p2pMessages = null;
        }

        if (groupMessages != null && groupMessages.size() > 0) {
            groupMessages.clear();
            groupMessages = null;
        }
    }

    /**
     * latestMessages is left untouched, so it keeps its entries.
     */
    public void cleanUp() {
        deleteContents(ZipHelper.msgZipDir);
        clearMessages();
    }

    /**
     * onImported follows a successful unzip, onUnzipFailed follows an unzip that returns false,
     * and onError follows an exception.
     */
    public interface ImportListener {
        void onError();

        void onImported(HashMap<String, SIXmppMessage> latestMessages);

        void onUnzipFailed();
    }
}
