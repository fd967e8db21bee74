package provenance;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import res.AppStrings;

import d6.b_2;

import io.IoUtils;

import f6.a1_2;
import f6.c1_2;
import f6.e0_2;
import f6.i0_2;
import f6.l_2;
import f6.m_2;
import f6.s0_2;
import f6.v0_2;
import f6.y0_2;
import f6.z0_2;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a provenance document linking the exported data to the user, the app and the weight data
 * it derives from, serialized in the requested format.
 */
public class ProvenanceDocumentBuilder {
    private static final e0_2 namespaces;

    static{
        namespaces = new e0_2();

        namespaces.a();
        namespaces.a();
        namespaces.l("qs", "http://software.example/qs/");
        namespaces.l("user", "http://software.example/qs/user/");
        namespaces.l("userdata", "http://software.example/qs/userdata/");
        namespaces.l("app", "http://software.example/qs/app/");
        namespaces.l("method", "http://www.java.com");
    }

    /**
     * Each ProvenanceFormat maps to a serializer format. A format without an entry yields null.
     */
    private static final Map<ProvenanceFormat, b_2.c_2> serializerFormats;

    static {
        serializerFormats = new HashMap<>();
        serializerFormats.put(ProvenanceFormat.JSON, b_2.c_2.JSON);
        serializerFormats.put(ProvenanceFormat.PROVN, b_2.c_2.PROVN);
    }

    private boolean isValidEmail(String email) {
        // The empty check runs first, so the blank default never reaches the pattern.
        return !email.isEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public String buildProvenanceDocument(String processCaption, String id, ProvenanceFormat format, Date timeOfGeneration, Context context){
        f6.i0_2 builder = b_2.b();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing email defaults to empty and fails validation below. Lower-casing makes
        // differently cased entries of the same address give the same value.
        String email = prefs.getString(context.getString(AppStrings.EMAIL_KEY), "").trim().toLowerCase();
        String name = prefs.getString(context.getString(AppStrings.NAME_KEY), "N/A").trim();

        // Without a valid email no document is built.
        if (!isValidEmail(email)) {
            Log.e(getClass().getSimpleName(),
                    "Failed to create provenance document; cause: invalid email: " + email);
            return null;
        }

        f6.c_2 user = builder.T(
                namespaces.h("user", email, builder), name);

        user.e().add(
                builder.m0(
                        "Person",
                        namespaces.h("prov", "Person", builder)));

        // Stays "N/A" when the package info cannot be read.
        String appVersion = "N/A";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = "Version " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        f6.c_2 app = builder.T(
                namespaces.h("app", "WeightCompanion", builder), appVersion);

        app.e().add(
                builder.m0(
                        "SoftwareAgent",
                        namespaces.h("prov", "SoftwareAgent", builder)));

        m_2 data = builder.Y(
                namespaces.h("userdata", id, builder));

        m_2 weight = builder.Z(
                namespaces.h("userdata", "weights", builder),
                "de.nornenex.weightcompanion.data.model.Weight");

        z0_2 dataAttr = builder.s0(null, data.getId(), user.getId());
        z0_2 weightAttr = builder.s0(null, weight.getId(), user.getId());

        f6.b_2 event = builder.R(
                namespaces.h("method", processCaption, builder));

        y0_2 eventAssociation = builder.r0(null, event.getId(), app.getId());

        c1_2 eventGen = builder.v0(data, "export", event);
        eventGen.F(builder.l0(timeOfGeneration));

        v0_2 eventUse = builder.o0(event.getId(), weight.getId());

        a1_2 dataDer = builder.t0(data.getId(), weight.getId());

        l_2 doc = builder.W();
        doc.a().addAll(Arrays.asList(new s0_2[]{user, data, app, weight, event, eventUse, dataAttr, weightAttr, eventAssociation, eventGen, dataDer}));
        doc.s(namespaces);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            new b_2().d(stream, serializerFormats.get(format), doc);

            // Decodes using the platform default charset.
            return new String(stream.toByteArray());
        } finally {
            // The stream is closed even when serialization throws.
            IoUtils.closeQuietly(stream);
        }
    }
}
