/* Helpers shared by every chapter page: element ids, text offsets, ranges and marks. */
var Udn = {};

/* Elements the reader anchors positions to. Those without an id get one from their order. */
Udn.BLOCKS = 'p,div,h1,h2,h3,h4,h5,h6,li,td,th,blockquote,pre,dt,dd,figcaption,section,article';

Udn.ensureIds = function () {
    var list = document.body ? document.body.querySelectorAll(Udn.BLOCKS) : [];
    for (var i = 0; i < list.length; i++) {
        if (!list[i].id) list[i].id = 'udn_e' + i;
    }
};

Udn.blockOf = function (node) {
    while (node && node !== document.body) {
        if (node.nodeType === 1 && node.id && node.matches && node.matches(Udn.BLOCKS)) return node;
        node = node.parentNode;
    }
    return document.body;
};

/* The text nodes below elem, in document order. */
Udn.textNodes = function (elem) {
    var out = [];
    var walker = document.createTreeWalker(elem, NodeFilter.SHOW_TEXT, null, false);
    var n;
    while ((n = walker.nextNode())) out.push(n);
    return out;
};

/* The offset of (node, offset) within the text of elem. */
Udn.offsetIn = function (elem, node, offset) {
    var nodes = Udn.textNodes(elem);
    var count = 0;
    for (var i = 0; i < nodes.length; i++) {
        if (nodes[i] === node) return count + offset;
        count += nodes[i].nodeValue.length;
    }
    return count;
};

/* A range over characters start..end of elem's text; null when elem is missing. */
Udn.rangeOf = function (elemId, start, end) {
    var elem = elemId ? document.getElementById(elemId) : null;
    if (!elem) return null;
    var nodes = Udn.textNodes(elem);
    var range = document.createRange();
    var count = 0, startSet = false;
    if (nodes.length === 0) { range.selectNodeContents(elem); return range; }
    for (var i = 0; i < nodes.length; i++) {
        var len = nodes[i].nodeValue.length;
        if (!startSet && start <= count + len) { range.setStart(nodes[i], Math.max(0, start - count)); startSet = true; }
        if (startSet && end <= count + len) { range.setEnd(nodes[i], Math.max(0, end - count)); return range; }
        count += len;
    }
    if (!startSet) range.setStart(nodes[nodes.length - 1], nodes[nodes.length - 1].nodeValue.length);
    range.setEnd(nodes[nodes.length - 1], nodes[nodes.length - 1].nodeValue.length);
    return range;
};

/* Where the current selection sits: {elemId, start, end, text}, or null without one. */
Udn.selection = function () {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount === 0 || sel.isCollapsed) return null;
    var range = sel.getRangeAt(0);
    var elem = Udn.blockOf(range.startContainer);
    var start = Udn.offsetIn(elem, range.startContainer, range.startOffset);
    var end = elem.contains(range.endContainer) ? Udn.offsetIn(elem, range.endContainer, range.endOffset)
                                                : start + sel.toString().length;
    return { elemId: elem.id || '', start: start, end: end, text: sel.toString(), range: range };
};

/* Wraps the text of range in spans of the class, each carrying localId. */
Udn.wrap = function (range, cls, localId) {
    var root = range.commonAncestorContainer.nodeType === 1 ? range.commonAncestorContainer
                                                            : range.commonAncestorContainer.parentNode;
    var nodes = Udn.textNodes(root).filter(function (n) { return range.intersectsNode(n); });
    nodes.forEach(function (n) {
        var s = (n === range.startContainer) ? range.startOffset : 0;
        var e = (n === range.endContainer) ? range.endOffset : n.nodeValue.length;
        if (e <= s) return;
        var part = n;
        if (s > 0) part = part.splitText(s);
        if (e - s < part.nodeValue.length) part.splitText(e - s);
        var span = document.createElement('span');
        span.className = cls;
        span.setAttribute('data-localid', localId);
        part.parentNode.insertBefore(span, part);
        span.appendChild(part);
    });
    return nodes.length > 0;
};

/* Page-absolute position of the start of a range, in CSS px. */
Udn.rangePos = function (range) {
    var rects = range.getClientRects();
    var r = rects.length > 0 ? rects[0] : range.getBoundingClientRect();
    return { x: r.left + window.scrollX, y: r.top + window.scrollY };
};

Udn.pageWidth = function () {
    return (typeof WIDTH_VIEWPORT !== 'undefined' && WIDTH_VIEWPORT > 0) ? WIDTH_VIEWPORT : window.innerWidth;
};

Udn.pageOfX = function (x) {
    return Math.max(0, Math.floor(x / Udn.pageWidth()));
};

function removeSpan(localId) {
    var spans = document.querySelectorAll('span[data-localid="' + localId + '"]');
    for (var i = 0; i < spans.length; i++) {
        var span = spans[i];
        while (span.firstChild) span.parentNode.insertBefore(span.firstChild, span);
        span.parentNode.removeChild(span);
    }
    return spans.length > 0;
}
