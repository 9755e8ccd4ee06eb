/* Full-text search in one chapter: each hit is reported with its page-absolute position. */
function searchText(chapter, keyword, token) {
    var hits = [];
    if (keyword) {
        var nodes = Udn.textNodes(document.body);
        var lower = keyword.toLowerCase();
        for (var i = 0; i < nodes.length; i++) {
            var text = nodes[i].nodeValue;
            var from = 0, at;
            while ((at = text.toLowerCase().indexOf(lower, from)) >= 0) {
                var range = document.createRange();
                range.setStart(nodes[i], at);
                range.setEnd(nodes[i], at + keyword.length);
                var pos = Udn.rangePos(range);
                hits.push({ x: Math.round(pos.x), y: Math.round(pos.y),
                            snippet: text.substring(Math.max(0, at - 10), at + keyword.length + 20).trim() });
                from = at + keyword.length;
            }
        }
    }
    AndroidNew.onSearchResult(chapter, JSON.stringify(hits), token);
}
