/*
 * Builds a W3C PROV document that describes one data export and returns it serialized as text. The
 * user becomes a Person agent, identified by the lowercased email stored in default shared
 * preferences, and the installed app becomes a SoftwareAgent. The exported data and the weight
 * records become entities, and an activity named by processCaption used the weights and generated
 * the data at the given time. All statements go into one document that shares the static namespace
 * table and is written to JSON or PROV-N through ProvToolbox's InteropFramework.
 */
package provenance;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import res.AppStrings;

import org.openprovenance.prov.interop.Formats;
import org.openprovenance.prov.interop.InteropFramework;

import org.apache.commons.io.IOUtils;

import org.openprovenance.prov.model.Activity;
import org.openprovenance.prov.model.Agent;
import org.openprovenance.prov.model.Document;
import org.openprovenance.prov.model.Entity;
import org.openprovenance.prov.model.Namespace;
import org.openprovenance.prov.model.ProvFactory;
import org.openprovenance.prov.model.StatementOrBundle;
import org.openprovenance.prov.model.Used;
import org.openprovenance.prov.model.WasAssociatedWith;
import org.openprovenance.prov.model.WasAttributedTo;
import org.openprovenance.prov.model.WasDerivedFrom;
import org.openprovenance.prov.model.WasGeneratedBy;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProvenanceDocumentBuilder {
    /**
     * Prefix table shared by every document built here; each qualifiedName call below resolves its
     * prefix ("user", "app", "userdata", "method", "prov") against it, and the table is attached
     * to the document so the serializer can write the declarations.
     */
    private static final Namespace namespaces;

    static{
        namespaces = new Namespace();

        namespaces.addKnownNamespaces();
        namespaces.addKnownNamespaces();
        namespaces.register("qs", "http://software.example/qs/");
        namespaces.register("user", "http://software.example/qs/user/");
        namespaces.register("userdata", "http://software.example/qs/userdata/");
        namespaces.register("app", "http://software.example/qs/app/");
        namespaces.register("method", "http://www.java.com");
    }

    /**
     * Maps the app's format enum to ProvToolbox's; both enum values have an entry, so the lookup
     * during serialization finds a serializer for either one.
     */
    private static final Map<ProvenanceFormat, Formats.ProvFormat> serializerFormats;

    static {
        serializerFormats = new HashMap<>();
        serializerFormats.put(ProvenanceFormat.JSON, Formats.ProvFormat.JSON);
        serializerFormats.put(ProvenanceFormat.PROVN, Formats.ProvFormat.PROVN);
    }

    /**
     * The empty check short-circuits before the Android email pattern runs; the caller has already
     * trimmed and lowercased the value.
     */
    private boolean isValidEmail(String email) {
        return !email.isEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns the serialized document, or null when the stored email is invalid; processCaption
     * becomes the local part of the activity's name in the "method" namespace and id the local
     * part of the exported data entity in "userdata".
     */
    public String buildProvenanceDocument(String processCaption, String id, ProvenanceFormat format, Date timeOfGeneration, Context context){
        ProvFactory builder = InteropFramework.getDefaultFactory();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference falls back to "", which fails validation below; lowercasing makes
        // differently cased spellings of one address yield the same user agent id.
        String email = prefs.getString(context.getString(AppStrings.EMAIL_KEY), "").trim().toLowerCase();
        // The name is only the agent's label and defaults to "N/A"; the agent's identity comes
        // from the email.
        String name = prefs.getString(context.getString(AppStrings.NAME_KEY), "N/A").trim();

        if (!isValidEmail(email)) {
            Log.e(getClass().getSimpleName(),
                    "Failed to create provenance document; cause: invalid email: " + email);
            return null;
        }

        Agent user = builder.newAgent(
                namespaces.qualifiedName("user", email, builder), name);

        user.getType().add(
                builder.newType(
                        "Person",
                        namespaces.qualifiedName("prov", "Person", builder)));

        // If the package lookup fails, the label stays "N/A" and the document is still built.
        String appVersion = "N/A";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = "Version " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Agent app = builder.newAgent(
                namespaces.qualifiedName("app", "WeightCompanion", builder), appVersion);

        app.getType().add(
                builder.newType(
                        "SoftwareAgent",
                        namespaces.qualifiedName("prov", "SoftwareAgent", builder)));

        Entity data = builder.newEntity(
                namespaces.qualifiedName("userdata", id, builder));

        // The weights entity always has the id "userdata:weights", whatever data was exported, and
        // its label is a class name string.
        Entity weight = builder.newEntity(
                namespaces.qualifiedName("userdata", "weights", builder),
                "de.nornenex.weightcompanion.data.model.Weight");

        // A null id makes both attributions anonymous relations between the existing entity and
        // agent ids.
        WasAttributedTo dataAttr = builder.newWasAttributedTo(null, data.getId(), user.getId());
        WasAttributedTo weightAttr = builder.newWasAttributedTo(null, weight.getId(), user.getId());

        Activity event = builder.newActivity(
                namespaces.qualifiedName("method", processCaption, builder));

        WasAssociatedWith eventAssociation = builder.newWasAssociatedWith(null, event.getId(), app.getId());

        // The generation ties the exported data to the activity together with the string "export",
        // and the supplied time is the only timestamp in the document.
        WasGeneratedBy eventGen = builder.newWasGeneratedBy(data, "export", event);
        eventGen.setTime(builder.newTime(timeOfGeneration));

        Used eventUse = builder.newUsed(event.getId(), weight.getId());

        // The derivation links data to weights directly, in addition to the used and generated
        // relations that pass through the activity.
        WasDerivedFrom dataDer = builder.newWasDerivedFrom(data.getId(), weight.getId());

        Document doc = builder.newDocument();
        doc.getStatementOrBundle().addAll(Arrays.asList(new StatementOrBundle[]{user, data, app, weight, event, eventUse, dataAttr, weightAttr, eventAssociation, eventGen, dataDer}));
        doc.setNamespace(namespaces);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // The document is serialized into the in-memory stream and decoded into a String
            // before the finally block closes that stream.
            new InteropFramework().writeDocument(stream, serializerFormats.get(format), doc);

            return new String(stream.toByteArray());
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }
}
