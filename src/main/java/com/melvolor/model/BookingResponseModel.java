package com.melvolor.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reply of the booking calls: the new tour id on success, or a business error with its message.
 */
public class BookingResponseModel {
    private String type;
    /**
     * 0 when the reply has no status code, as in MessageModel.
     */
    private int statusCode;
    private String tourId;
    /**
     * Callers show it as one text. The server may send a list, like the messages of MessageModel;
     * a list is joined with commas.
     */
    @JsonAdapter(MessagesAdapter.class)
    private String messages;

    public String getType() {
        return type;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTourId() {
        return tourId;
    }

    public String getMessages() {
        return messages;
    }

    /**
     * Reads a string, a null, or an array of strings (joined with ","); writes a string.
     */
    static class MessagesAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // JsonWriter.value writes a JSON null for a null value. A joined list goes back out as
            // one string, not as an array.
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            // Checked first because nextString throws on a JSON null, so the null is consumed and
            // returned as null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // A string comes back as is. nextString also returns a number token as its text.
            if (in.peek() != JsonToken.BEGIN_ARRAY) {
                return in.nextString();
            }
            // Example: ["Seat taken","Retry"] gives "Seat taken,Retry". An empty list gives "",
            // not null.
            StringBuilder joined = new StringBuilder();
            in.beginArray();
            while (in.hasNext()) {
                // The comma goes only between items, so there is no leading or trailing comma. A
                // null or nested value inside the list makes nextString throw.
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(in.nextString());
            }
            in.endArray();
            return joined.toString();
        }
    }
}
