// Stand-in for com.google.firebase.storage.StorageReference (not the real library): a path under the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.MainLooperTasks;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StorageReference {
    private final String path;

    StorageReference(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) parts.add(part);
        this.path = String.join("/", parts);
    }

    /** Storage has no real folders, so an object and a folder may share a name: the one made second gets "~" added. */
    private File file(boolean folder) {
        File file = FirebaseStorage.root();
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length && !path.isEmpty(); i++) {
            file = new File(file, parts[i]);
            if (folder || i < parts.length - 1 ? file.isFile() : file.isDirectory()) file = new File(file.getPath() + "~");
        }
        return file;
    }

    public StorageReference child(String path) {
        return new StorageReference(this.path + "/" + path);
    }

    /** Copies the Uri's bytes (file: directly, other schemes through the app's ContentResolver) into the object. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        MainLooperTasks.post(() -> task.run(uri, file(false)));
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        File file = file(false);
        return file.isFile() ? MainLooperTasks.done(Uri.fromFile(file), null)
                : MainLooperTasks.done(null, new FirebaseException("Object does not exist at location: " + path));
    }

    public Task<Void> delete() {
        File file = file(false);
        if (!file.isFile() || !file.delete())
            return MainLooperTasks.done(null, new FirebaseException("Object does not exist at location: " + path));
        // Storage has no folders: drop the ones this delete left empty.
        for (File dir = file.getParentFile(); !dir.equals(FirebaseStorage.root()) && dir.delete(); ) dir = dir.getParentFile();
        return MainLooperTasks.done(null, null);
    }

    /** The objects (items) and folders (prefixes) directly under this path. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        List<StorageReference> prefixes = new ArrayList<>();
        File[] files = file(true).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) (f.isDirectory() ? prefixes : items).add(child(f.getName().replaceFirst("~$", "")));
        }
        return MainLooperTasks.done(new ListResult(items, prefixes), null);
    }
}
