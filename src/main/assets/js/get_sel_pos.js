/* Hands the selection's bounds "left,top,right,bottom" in CSS px to the reader. */
(function () {
    var sel = window.getSelection();
    var r = (sel && sel.rangeCount > 0) ? sel.getRangeAt(0).getBoundingClientRect() : { left: 0, top: 0, right: 0, bottom: 0 };
    AndroidNew.onGetSelPos([Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom)].join(','));
})();
