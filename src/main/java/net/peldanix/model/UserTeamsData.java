/*
 * Reads a user's team from a server string of comma-separated "id:code" pairs, keeping the raw
 * text and the id of the pair whose code is 1. The nested GSONAdapter, registered in GsonRequest's
 * shared Gson, handles both directions: read scans the pairs from the end, and write emits only
 * the chosen id.
 */
package net.peldanix.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.InstanceCreator;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserTeamsData {

    private int teamId;
    private String rawData;

    public int getTeamId() {
        return teamId;
    }

    public static class GSONAdapter extends TypeAdapter<UserTeamsData> implements InstanceCreator<UserTeamsData> {

        @NotNull
        @Override
        public UserTeamsData createInstance(Type type) {
            return new UserTeamsData();
        }

        @Override
        public void write(@NotNull JsonWriter out, @Nullable UserTeamsData value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // Writes only the chosen id with code 1, e.g. teamId 12 gives "12:1"; the other pairs
            // in rawData are not written back.
            out.value(String.valueOf(value.teamId) + ":1");
        }

        @Nullable
        @Override
        public UserTeamsData read(@NotNull JsonReader in) throws IOException {

            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            UserTeamsData ret = new UserTeamsData();
            int teamId = 0;
            String teamsList = in.nextString();
            ret.rawData = teamsList;
            String[] teamTokens = teamsList.split(Pattern.quote(","));
            try {
                // Walk "id:code" pairs from the end; the last one with code 1 is the team
                for (int i = teamTokens.length - 1; i >= 0; i--) {
                    String currentTeam = teamTokens[i];

                    // For "5:0,9:1,3:0" the scan sees 3:0, then 9:1, and stops with teamId 9; with
                    // no code-1 pair, teamId stays 0.
                    String[] teamParams = currentTeam.split(Pattern.quote(":"));
                    String teamNumber = teamParams[0];
                    // An empty id, as from an empty string, ends the scan early and returns teamId
                    // 0 without the error log below.
                    if (TextUtils.isEmpty(teamNumber)) return ret;
                    int parsedTeamId = Integer.valueOf(teamNumber);
                    int teamOrdinal = Integer.valueOf(teamParams[1]);

                    if (teamOrdinal == 1) {
                        teamId = parsedTeamId;
                        break;
                    }
                }
                ret.teamId = teamId;
            }
            catch(NumberFormatException e) {
                // A non-numeric id or code skips the assignment above, so the result keeps teamId
                // 0 but still holds rawData.
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), "Error reading user teams probably null");
            }

            if (teamId == 0) {
                Log.e("Football Album", "Break team");
            }
            return ret;
        }
    }
}
