/*
 * Carries what is recorded when an inspection issue is resolved: a name, a note, a signature
 * string, a Date and three string flags. getJsonObject maps these fields to the server-style keys,
 * and formats the Date as "yyyy-MM-dd HH:mm:ss" text. Unlike the sibling models, this class does
 * not implement Serializable.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.support.DateUtility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionIssueResolve {

    public String issueRsolveName;
    public String issueResolveNote;
    public String issueResolveSignature;
    public Date issueResolvedDateString;
    public String issueClearForUse;
    public String issueMarkIssueResolve;
    public String issueResolveCheckbox;

    public InspectionIssueResolve(String issueRsolveName, String issueResolveNote, String issueResolveSignature, Date issueResolvedDateString, String issueClearForUse, String issueMarkIssueResolve, String issueResolveCheckbox) {
        this.issueRsolveName = issueRsolveName;
        this.issueResolveNote = issueResolveNote;
        this.issueResolveSignature = issueResolveSignature;
        this.issueResolvedDateString = issueResolvedDateString;
        this.issueClearForUse = issueClearForUse;
        this.issueMarkIssueResolve = issueMarkIssueResolve;
        this.issueResolveCheckbox = issueResolveCheckbox;
    }

    /**
     * Returns null on JSONException instead of a partial object, so callers must check for null.
     * Several keys differ from the field names; for example, the note is written under
     * "issues_notes".
     */
    public JSONObject getJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", issueRsolveName);
            jsonObject.put("issues_notes", issueResolveNote);
            jsonObject.put("issues_electronic_signature", issueResolveSignature);
            // The pattern uses a four-digit year and a 24-hour clock, so a resolution at 2:07:09
            // PM is written with the time 14:07:09.
            jsonObject.put("issues_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", issueResolvedDateString));
            jsonObject.put("clear_for_use", issueClearForUse);
            jsonObject.put("mark_issues_resolved", issueMarkIssueResolve);
            jsonObject.put("issues_checkbox", issueResolveCheckbox);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
