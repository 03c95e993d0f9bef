/*
 * Pairs a folder id with its name; the empty constructor leaves both unset, so reading either
 * first throws.
 */
package com.DalveFen.Screens.models

import kotlin.properties.Delegates

class FolderDashboard {
    var folderId by Delegates.notNull<Int>()
    lateinit var folderName: String

    constructor()

    constructor(
        folderId: Int,
        folderName : String
    ){
        this.folderId = folderId
        this.folderName = folderName
    }
}
