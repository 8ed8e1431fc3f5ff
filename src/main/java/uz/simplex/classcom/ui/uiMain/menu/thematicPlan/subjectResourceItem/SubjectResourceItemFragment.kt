package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResourceItem

/**
 * Must differ from other request codes handled by the same host, so that results can be told
 * apart.
 */
private const val REQUEST_CODE = 1002
