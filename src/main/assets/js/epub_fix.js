/* Pre-paginated chapters: tappable links over the page, reported to the reader as regions. */
Udn.fixLinks = [];

Udn.reportLinks = function () {
    var links = document.querySelectorAll('a[href]');
    for (var i = 0; i < links.length; i++) {
        var r = links[i].getBoundingClientRect();
        if (r.width <= 0 || r.height <= 0) continue;
        var id = 'udn_a' + i;
        Udn.fixLinks[id] = links[i];
        AndroidNew.colElemAInfo(id, r.left + window.scrollX, r.top + window.scrollY, r.width, r.height);
    }
};

function simuClickElemA(id) {
    var link = Udn.fixLinks[id];
    if (link) {
        var href = link.getAttribute('href');
        AndroidNew.onClickElemHref('A', href.charAt(0) === '#' ? AndroidNew.composeInFileAnchorUrl(href) : link.href);
    }
}
