/* Moves a freshly loaded reflowable chapter to the start position the reader asked for. */
Udn.applyStartPara = function (chapter, para) {
    if (!para) return;
    var eq = para.indexOf('=');
    var kind = para.substring(0, eq), value = para.substring(eq + 1);
    var horizontal = Udn.horizontal();
    var pages = Udn.pageCount(horizontal ? 'horizontal' : 'vertical');
    if (kind === 'page') {
        AndroidNew.onStartParaPage(chapter, Math.min(parseInt(value, 10), pages - 1));
        return;
    }
    var info = JSON.parse(value);
    var x = 0, y = 0;
    if (kind === 'elemIdInfo') {
        var range = Udn.rangeOf(info.id, info.startPos, info.startPos);
        if (range) { var pos = Udn.rangePos(range); x = pos.x; y = pos.y; }
    } else {
        x = info.x; y = info.y;
    }
    if (horizontal) {
        AndroidNew.onStartParaPage(chapter, Math.min(Udn.pageOfX(x), pages - 1));
    } else {
        AndroidNew.onStartParaPosWithCssPx(Math.round(y), Math.round(y + window.innerHeight), false);
    }
};
