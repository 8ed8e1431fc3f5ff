package uz.simplex.classcom.ui.uiMain.menu.electronicResources

/**
 * File-private, so the same name in other files does not clash.
 */
private const val REQUEST_CODE = 1002
