/*
 * A plain ad record whose public fields callers set directly. The install-start monitor URLs and
 * header wrapper have the shapes MonitorReporter.reportMonitorUrls takes, and it adds every header
 * to every URL's request. HeaderListWrapper starts with an empty mutable list in a final field, so
 * headers are added to that list rather than replacing it.
 */
package com.tapsdk.tapad.model.entities;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {
    public String trackId;
    public long spaceId;
    public int sampleRatioInstall;
    public MaterialInfo materialInfo;
    public AppInfo appInfo;
    /**
     * Requested when the install starts, each with the headers of
     * {@link #getInstallStartMonitorHeaderListWrapper()}.
     */
    public List<String> installStartMonitorUrls;
    public HeaderListWrapper installStartMonitorHeaderListWrapper;

    public HeaderListWrapper getInstallStartMonitorHeaderListWrapper() {
        return installStartMonitorHeaderListWrapper;
    }

    public static class MaterialInfo {
    }

    public static class AppInfo {
        public String packageName;
    }

    public static class HeaderListWrapper {
        public final List<Header> headers = new ArrayList<>();
    }

    public static class Header {
        public final String name;
        public final String value;

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
