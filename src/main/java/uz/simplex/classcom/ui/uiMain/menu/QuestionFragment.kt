/*
 * Declares an empty class with no members, body or supertype.
 */
package uz.simplex.classcom.ui.uiMain.menu

class QuestionFragment
