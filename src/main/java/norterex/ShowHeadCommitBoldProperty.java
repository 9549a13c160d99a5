/*
 * Boolean property, default true, read once into AbstractRefsPanel.showHeadCommitBold.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class ShowHeadCommitBoldProperty extends com.miratra.q.core.prop.@QPropDescB(key = "log.graph.showHeadCommitBold", def = true, desc = "Defines whether in Log or Journal the HEAD commit is shown in bold.") BooleanProperty {}
