/* Taps on links, marks and note icons of a reflowable page go to the reader. */
document.addEventListener('click', function (ev) {
    var node = ev.target;
    while (node && node !== document.body) {
        if (node.nodeType === 1) {
            if (node.classList.contains('udn_note')) {
                AndroidNew.onClickElemNote(node.getAttribute('data-group'));
                ev.preventDefault();
                return;
            }
            if (node.classList.contains('udn_line') || node.classList.contains('udn_light')) {
                AndroidNew.onClickElemMark(node.classList.contains('udn_line') ? 'udn_line' : 'udn_light',
                                           node.getAttribute('data-localid'));
                ev.preventDefault();
                return;
            }
            if (node.tagName === 'A' && node.getAttribute('href')) {
                var href = node.getAttribute('href');
                AndroidNew.onClickElemHref(node.tagName,
                    href.charAt(0) === '#' ? AndroidNew.composeInFileAnchorUrl(href) : node.href);
                ev.preventDefault();
                return;
            }
        }
        node = node.parentNode;
    }
}, true);
