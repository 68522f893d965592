/*
 * Copies a jar from the path in the first argument to the path in the second, entry by entry.
 * Every .class entry goes through ASM with a remapper that renames support-library classes by
 * prefix. Every other entry is copied byte for byte, so names inside resources or manifests are
 * not rewritten. The order of MAP alone decides which new name a class gets.
 */
package com.global.build.jetify;

import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Rewrites a jar built against the old support library to the androidx names (what Gradle's jetifier does). */
public class Jetify {
    /**
     * Pairs of old and new internal-name prefixes, tried top to bottom, and the first match wins.
     * Each specific class must sit above the wider package prefix that would also match it. The
     * INotificationSideChannel pair maps the name to itself, which keeps it from falling through
     * to the android/support/v4/app/ entry. A prefix also matches inner classes:
     * android/support/v4/app/NotificationCompat$Builder becomes
     * androidx/core/app/NotificationCompat$Builder.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/app/NotificationCompat", "androidx/core/app/NotificationCompat"},
        {"android/support/v4/app/NotificationManagerCompat", "androidx/core/app/NotificationManagerCompat"},
        {"android/support/v4/app/INotificationSideChannel", "android/support/v4/app/INotificationSideChannel"},
        {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
        {"android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"},
        {"android/support/v4/app/AlarmManagerCompat", "androidx/core/app/AlarmManagerCompat"},
        {"android/support/v4/app/AppLaunchChecker", "androidx/core/app/AppLaunchChecker"},
        {"android/support/v4/app/AppOpsManagerCompat", "androidx/core/app/AppOpsManagerCompat"},
        {"android/support/v4/app/BundleCompat", "androidx/core/app/BundleCompat"},
        {"android/support/v4/app/FrameMetricsAggregator", "androidx/core/app/FrameMetricsAggregator"},
        {"android/support/v4/app/JobIntentService", "androidx/core/app/JobIntentService"},
        {"android/support/v4/app/NavUtils", "androidx/core/app/NavUtils"},
        {"android/support/v4/app/RemoteInput", "androidx/core/app/RemoteInput"},
        {"android/support/v4/app/ServiceCompat", "androidx/core/app/ServiceCompat"},
        {"android/support/v4/app/ShareCompat", "androidx/core/app/ShareCompat"},
        {"android/support/v4/app/SharedElementCallback", "androidx/core/app/SharedElementCallback"},
        {"android/support/v4/app/TaskStackBuilder", "androidx/core/app/TaskStackBuilder"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // Example: android/support/v4/app/Fragment matches no class-specific pair, reaches
                // android/support/v4/app/ and becomes androidx/fragment/app/Fragment. A name
                // matching no prefix is returned unchanged.
                for (String[] m : MAP) if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    // With flag 0, ASM recomputes neither max stack sizes nor stack map frames. It
                    // writes the ones read in, with their type names remapped.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry carrying only the name, so the old entry's size and compression
                // fields are not applied to the rewritten bytes.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
            }
        }
    }
}
