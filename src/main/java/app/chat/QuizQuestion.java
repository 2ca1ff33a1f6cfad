/*
 * Decodes and decrypts a quiz question from a server JSON message and keeps its choices in both
 * original and randomly shuffled order. The constructor shuffles a copy, so choices keeps server
 * order for answer checks while shuffledChoices is what gets shown; the index methods convert
 * between the two orders by matching choice text.
 */
package app.chat;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import app.billing.AppUtil;
import app.billing.ByteUtils;

public final class QuizQuestion {

    public final String questionId;
    public final String question;
    private final String[] choices;
    private final int number;
    private final String[] shuffledChoices;

    /**
     * Fisher–Yates shuffle on a copy: for 4 choices i runs 3, 2, 1, each time swapping slot i with
     * a random slot from 0 to i, so every order is equally likely.
     */
    private QuizQuestion(String id, int number, String question, String[] choices) {
        this.questionId = id;
        this.question = question;
        this.choices = choices;
        this.number = number;
        final int size = choices.length;
        String[] newChoices = new String[size];
        System.arraycopy(choices, 0, newChoices, 0, size);
        /* Shuffling choices */
        Random rnd = new Random();
        int index;
        for (int i = size; --i > 0; ) {
            index = rnd.nextInt(i + 1);
            // Simple swap
            String a = newChoices[index];
            newChoices[index] = newChoices[i];
            newChoices[i] = a;
        }
        shuffledChoices = newChoices;
    }

    /**
     * RC4 is a symmetric stream cipher, so running it in encrypt mode also decrypts. The key is
     * the ISO-8859-1 bytes of the string, and any failure returns an empty array, which makes the
     * later JSON parse throw.
     */
    public static byte[] rc4Decrypt(String strkey, byte[] data) {
        try {
            byte[] key = strkey.getBytes("iso-8859-1");
            Cipher cipher = Cipher.getInstance("RC4");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "RC4");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] cipherText = cipher.update(data);
            return cipherText;
        } catch (Exception ex) {
            return new byte[0];
        }
    }

    /**
     * Returns null on any failure, including a missing field, bad decryption or an empty language
     * map.
     */
    public static QuizQuestion fromJson(JSONObject json) {
        try {
            final JSONObject d = json.getJSONObject("d");
            final String lang = AppUtil.getLanguageCode();
            final String id = d.getString("id");
            final String qa = d.getString("qa");
            // the question payload is RC4-encrypted with a key derived from the timestamp
            final String skey = "YOUR_KEY_PREFIX" + json.getLong("ts");
            // The "qa" text is turned into bytes with the platform default charset and passed
            // through ByteUtils.decode before decryption.
            byte[] bytea = qa.getBytes();
            byte[] secrete_b = ByteUtils.decode(bytea.length, bytea);
            byte[] asd = QuizQuestion.rc4Decrypt(skey, secrete_b);
            String json_str = new String(asd, "UTF-8");
            JSONObject json_o = new JSONObject(json_str);

            JSONObject jo;
            // Uses the entry for the device language when present, otherwise the first key the
            // object yields; an empty object makes next() throw, which is caught.
            if (json_o.has(lang)) {
                jo = json_o.getJSONObject(lang);
            } else {
                String lang_str = json_o.keys().next();
                jo = json_o.getJSONObject(lang_str);
            }

            final String question = jo.getString("q");
            JSONArray ja = jo.getJSONArray("c");
            final int ssize = ja.length();
            String[] answers = new String[ssize];
            for (int i = 0; i < ssize; ++i) {
                answers[i] = ja.getString(i);
            }
            final int number = d.getInt("no");
            final String category = d.optString("cat", "");
            return new QuizQuestion(id, number, question, answers);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same decoding as fromJson, but the caller supplies the question number instead of reading
     * "no" from the payload.
     */
    public static QuizQuestion fromJsonWithNumber(JSONObject json, int number) {
        try {
            final JSONObject d = json.getJSONObject("d");
            final String lang = AppUtil.getLanguageCode();
            final String id = d.getString("id");
            final String qa = d.getString("qa");
            final String skey = "YOUR_KEY_PREFIX" + json.getLong("ts");
            byte[] bytea = qa.getBytes();
            byte[] secrete_b = ByteUtils.decode(bytea.length, bytea);
            byte[] asd = QuizQuestion.rc4Decrypt(skey, secrete_b);
            String json_str = new String(asd, "UTF-8");
            JSONObject json_o = new JSONObject(json_str);

            JSONObject jo;
            if (json_o.has(lang)) {
                jo = json_o.getJSONObject(lang);
            } else {
                String lang_str = json_o.keys().next();
                jo = json_o.getJSONObject(lang_str);
            }

            final String question = jo.getString("q");
            JSONArray ja = jo.getJSONArray("c");
            final int ssize = ja.length();
            String[] answers = new String[ssize];
            for (int i = 0; i < ssize; ++i) {
                answers[i] = ja.getString(i);
            }
            final String category = d.optString("cat", "");
            return new QuizQuestion(id, number, question, answers);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Maps an original choice position to where it sits after shuffling; with duplicate choice
     * texts the first match wins, and -1 means no match.
     */
    public int shuffledIndexOf(int pos) {
        String answer = choices[pos];
        for (int i = 0; i < shuffledChoices.length; i++) {
            if (shuffledChoices[i].equals(answer)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by exact text against the original order, returning -1 when no choice is equal.
     */
    public int originalIndexOf(String answer) {
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].equals(answer)) {
                return i;
            }
        }
        return -1;
    }

    public String getChoice(int pos) {
        return choices[pos];
    }

    public int getNumber() {
        return number;
    }

    /**
     * Returns the held array itself, not a copy, so writes by a caller change the stored order.
     */
    public String[] getShuffledChoices() {
        return shuffledChoices;
    }

}
