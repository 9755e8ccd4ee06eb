/* Hands the selected text to the reader. */
AndroidNew.onGetSelText(window.getSelection().toString());
