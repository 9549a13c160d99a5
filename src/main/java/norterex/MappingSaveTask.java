/*
 * Writes the keys collected by Internationalization to its development files each time the
 * periodic timer fires. Each map is written while holding the same lock that translateText uses,
 * so a write never sees a half-applied update.
 */
package norterex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

class MappingSaveTask extends PeriodicTask {
    MappingSaveTask (long msPeriod, boolean inEdt) {
        super (msPeriod, inEdt);
    }

    @Override
    protected void onTimerFired() {
        // Outside release builds, the unknown and merged mapping files are rewritten even when no
        // unknown keys exist.
        synchronized (Internationalization.unknownKeys) {
            if ((Internationalization.unknownKeys.size() > 0) || !Environment.isRelease()) {
                try {
                    MappingFile.writeMap (Internationalization.getUnknownFile(), Internationalization.unknownKeys, null);
                } catch (IOException e) {
                    Internationalization.getLogger().errorWithCause (e.getMessage(), e);
                }
                try {
                    // merge translations && unknownKeys
                    HashMap m = new HashMap (Internationalization.unknownKeys);
                    m.putAll (Internationalization.translations);
                    MappingFile.writeMap (Internationalization.mappingFile, m, null);
                } catch (IOException e) {
                    Internationalization.getLogger().errorWithCause (e.getMessage(), e);
                }
            }
        }

        synchronized (Internationalization.unmappedKeys) {
            // An empty unmapped map leaves the file written at startup in place instead of
            // clearing it.
            if (Internationalization.unmappedKeys.size() > 0) {
                try {
                    MappingFile.writeMap (Internationalization.unmappedFile, Internationalization.unmappedKeys, null);
                } catch (IOException e) {
                    Internationalization.getLogger().errorWithCause (e.getMessage(), e);
                }
            }
        }

        synchronized (Internationalization.problems) {
            if (Internationalization.problems.size() > 0) {
                try {

                    try (PrintWriter pw = new PrintWriter (
                            new OutputStreamWriter (new FileOutputStream (Internationalization.problemsFile),
                                    StandardCharsets.UTF_8))) {
                        // Problems are written in sorted key order, one line each, replacing the
                        // previous file.
                        for (String tkey : (List<String>) CollectionUtils.sorted (Internationalization.problems.keySet())) {
                            pw.println (tkey + ": " + Internationalization.problems.get (tkey));
                        }
                    }
                } catch (IOException e) {
                    Internationalization.getLogger().errorWithCause (e.getMessage(), e);
                }
            }
        }
    }
}
