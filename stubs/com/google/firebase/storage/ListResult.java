// Stand-in for Firebase Storage's ListResult: the sub-folders (prefixes) and files (items) of a folder.
package com.google.firebase.storage;

import java.util.List;

public class ListResult {
    private final List<StorageReference> prefixes;
    private final List<StorageReference> items;

    ListResult(List<StorageReference> prefixes, List<StorageReference> items) {
        this.prefixes = prefixes;
        this.items = items;
    }

    public List<StorageReference> getPrefixes() {
        return prefixes;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
