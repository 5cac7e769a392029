// Rende interattivo il grafo incluso in index.html (object#grafoIndice).
var NS_LIBRO = "http://www.galnetia.it/libro";

function documentoGrafo() {
    return document.getElementById("grafoIndice").contentDocument;
}

// Un clic su un nodo apre la sua pagina; il passaggio del mouse mostra la descrizione.
function caricata() {
    var svg = documentoGrafo();
    var nodi = svg.getElementById("livelloNodi").children;
    for (var i = 0; i < nodi.length; i++) {
        var nodo = nodi[i];
        var pagina = nodo.getElementsByTagNameNS(NS_LIBRO, "pagina")[0];
        var info = svg.getElementById(nodo.id + "info");
        nodo.style.cursor = "pointer";
        nodo.addEventListener("click", (function (file) {
            return function () { window.location.href = file; };
        })(pagina.getAttribute("file")));
        nodo.addEventListener("mouseover", (function (g) {
            return function () { g.style.visibility = "visible"; };
        })(info));
        nodo.addEventListener("mouseout", (function (g) {
            return function () { g.style.visibility = ""; };
        })(info));
    }
}

// Evidenzia il nodo indicato dal frammento dell'indirizzo (index.html#id).
function checkURL() {
    var id = decodeURIComponent(window.location.hash.substring(1));
    if (id === "") {
        return;
    }
    var nodo = documentoGrafo().getElementById(id);
    if (nodo !== null) {
        nodo.getElementsByTagName("ellipse")[0].style.strokeWidth = "5";
    }
}
