/* Reflowable chapters: lays the body out in columns one page wide, counts pages and finds
   positions. One page is WIDTH_VIEWPORT CSS px of horizontal scroll. */
Udn.horizontal = function () {
    try { return AndroidNew.isHorizontal(); } catch (e) { return true; }
};

Udn.layout = function () {
    var body = document.body;
    var w = Udn.pageWidth();
    var margin = (typeof PAGE_MARGIN !== 'undefined') ? PAGE_MARGIN : 0;
    body.style.margin = '0';
    body.style.boxSizing = 'border-box';
    body.style.paddingLeft = margin + 'px';
    body.style.paddingRight = margin + 'px';
    if (Udn.horizontal()) {
        var h = (typeof HEIGHT_VIEWPORT !== 'undefined' && HEIGHT_VIEWPORT > 0) ? HEIGHT_VIEWPORT : window.innerHeight;
        document.documentElement.style.height = h + 'px';
        body.style.height = h + 'px';
        body.style.webkitColumnWidth = (w - 2 * margin) + 'px';
        body.style.columnWidth = (w - 2 * margin) + 'px';
        body.style.webkitColumnGap = (2 * margin) + 'px';
        body.style.columnGap = (2 * margin) + 'px';
        body.style.columnFill = 'auto';
        body.style.overflow = 'visible';
    }
};

Udn.pageCount = function (dir) {
    if (dir === 'vertical') {
        var h = (typeof HEIGHT_VIEWPORT !== 'undefined' && HEIGHT_VIEWPORT > 0) ? HEIGHT_VIEWPORT : window.innerHeight;
        return Math.max(1, Math.ceil(document.body.scrollHeight / h));
    }
    return Math.max(1, Math.round(document.body.scrollWidth / Udn.pageWidth()));
};

function calPages(chapter, dir, token) {
    AndroidNew.onCalPage(chapter, Udn.pageCount(dir), token);
}

/* The first text position shown on the current page: element id, offset and a snippet. */
function reqPageAnc() {
    var x = Math.max(0, window.scrollX - window.scrollX % Udn.pageWidth());
    var list = document.body.querySelectorAll(Udn.BLOCKS);
    for (var i = 0; i < list.length; i++) {
        var nodes = Udn.textNodes(list[i]);
        for (var j = 0; j < nodes.length; j++) {
            if (nodes[j].nodeValue.trim() === '' || Udn.blockOf(nodes[j]) !== list[i]) continue;
            var range = document.createRange();
            range.selectNodeContents(nodes[j]);
            var rects = range.getClientRects();
            for (var k = 0; k < rects.length; k++) {
                if (rects[k].width > 0 && rects[k].left + window.scrollX >= x) {
                    var offset = Udn.offsetIn(list[i], nodes[j], 0);
                    AndroidNew.onGetPageAnc(list[i].id, offset, nodes[j].nodeValue.trim().substring(0, 50));
                    return;
                }
            }
        }
    }
    AndroidNew.onGetPageAnc(null, 0, '');
}

/* Position of an element's text offset: the horizontal one decides the page of a bookmark. */
function reqElemPos(token, elemId, start) {
    var range = Udn.rangeOf(elemId, start, start);
    if (!range) { AndroidNew.onGetElemPosFail(token); return; }
    var pos = Udn.rangePos(range);
    AndroidNew.onGetElemPos(token, Math.round(pos.x), Math.round(pos.y));
}

function calPageOfElem(id) {
    var elem = document.getElementById(id);
    if (!elem) return -1;
    return Udn.pageOfX(elem.getBoundingClientRect().left + window.scrollX);
}

function getElemPosForHrefInFileVert(id) {
    var elem = document.getElementById(id);
    var r = elem ? elem.getBoundingClientRect() : { left: 0, top: 0 };
    return JSON.stringify({ x: r.left + window.scrollX, y: r.top + window.scrollY });
}
