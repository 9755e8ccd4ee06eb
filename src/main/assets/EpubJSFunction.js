/* Notes, underlines ("line") and highlights ("light") of a reflowable chapter. */

/* The selection as a note anchor: chapter, element id, offsets and the selected text. */
function selToNote(chapter) {
    var sel = Udn.selection();
    if (!sel) return;
    AndroidNew.onGetNoteInfo(chapter, sel.elemId, sel.start, sel.end, sel.text);
}

/* A note icon at the anchor; notes at one place share the icon, named "<x>px-<y>px". */
function createNote(token, elemId, start) {
    var range = Udn.rangeOf(elemId, start, start);
    if (!range) { AndroidNew.onCreateNoteFail(token); return; }
    var pos = Udn.rangePos(range);
    var group = Math.round(pos.x) + 'px-' + Math.round(pos.y) + 'px';
    if (!document.querySelector('.udn_note[data-group="' + group + '"]')) {
        var icon = document.createElement('div');
        icon.className = 'udn_note';
        icon.setAttribute('data-group', group);
        icon.style.left = Math.round(pos.x) + 'px';
        icon.style.top = Math.round(pos.y) + 'px';
        document.body.appendChild(icon);
    }
    AndroidNew.onCreateNote(token, group);
}

function removeNoteGroup(x, y) {
    var icon = document.querySelector('.udn_note[data-group="' + x + 'px-' + y + 'px"]');
    if (icon) icon.parentNode.removeChild(icon);
}

/* Marks the selection; the reader keeps the new mark under the local id it hands out. */
function selToMark(type) {
    var sel = Udn.selection();
    if (!sel) return false;
    var localId = AndroidNew.reqTempSyncMarkLocalId(type);
    Udn.wrap(sel.range, 'udn_' + type, localId);
    window.getSelection().removeAllRanges();
    AndroidNew.completeTempSyncMark(TARGET_CHAPTER, type, localId, sel.elemId, sel.start, sel.end, sel.text);
    return true;
}

/* Redraws a stored mark: element id, offsets, the mark's local id, and the token to answer. */
function drawLine(elemId, start, end, localId, token) {
    var range = Udn.rangeOf(elemId, start, end);
    if (range && Udn.wrap(range, 'udn_line', localId)) AndroidNew.onDrawLine(token);
    else AndroidNew.onDrawLineFail(token);
}

function drawLight(elemId, start, end, localId, token) {
    var range = Udn.rangeOf(elemId, start, end);
    if (range && Udn.wrap(range, 'udn_light', localId)) AndroidNew.onDrawLight(token);
    else AndroidNew.onDrawLightFail(token);
}
